/*
 * Backs a list of categories with one row per entry, each showing the category image scaled to the
 * screen width, its name and a pose count such as "12 poses". Rows are built fresh on every
 * getView call and convertView is never reused. The bitmap is read from disk each time a row is
 * built.
 */
package com.zalneria.poser.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.poser.R;
import com.zalneria.poser.module.Category;
import com.zalneria.poser.module.Image;
import com.zalneria.poser.util.BitmapUtils;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;

public class CategoryListViewAdapter extends BaseAdapter {
	
	private static final String TAG = CategoryListViewAdapter.class.getName();
	
	
	private final Context context;
	private final List <Category> categories;
	
	public CategoryListViewAdapter(Context context, Iterable <Category> categories) {
		this.context = context;
		// Copies the iterable, so later changes to the source do not change the count or the
		// items.
		this.categories = Lists.newArrayList(categories);
	}
	
	@Override public int getCount() {return categories.size();}
	@Override public Object getItem(int position) {return categories.get(position);}
	/**
	 * Item ids are positions, so an id stays tied to a category only while the list is unchanged.
	 */
	@Override public long getItemId(int position) {return position;}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Category category = categories.get(position);
		Image image = category.getImage();
		File file = image.getImageFile();
		
		View view = inflator.inflate(R.layout.category_list_item, parent, false);
		
		// List LayoutParams make the row span the list's width and size its height to its content.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		// A missing file or a null decode result leaves the layout's default image in place.
		if (file != null && file.exists()) {
			Bitmap sourceImage = BitmapUtils.loadFromFile(file, metrics.widthPixels, 0);
			if (sourceImage != null) {
				ImageView imageView = (ImageView)view.findViewById(R.id.category_image);
				imageView.setImageBitmap(sourceImage);
			}
		}
		
		TextView rowView = (TextView)view.findViewById(R.id.category_title);
		rowView.setText(category.getName());
		
		TextView extraInfo = (TextView)view.findViewById(R.id.category_extra_info);
		extraInfo.setText(category.getPoseCount() + " poses");

		return view;
	}
}
