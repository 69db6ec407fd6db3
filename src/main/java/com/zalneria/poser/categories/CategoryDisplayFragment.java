/*
 * Shows a grid of category tiles, either for the top level or for one category named by a path
 * extra in the activity's intent, and reports tile clicks to the hosting activity. onAttach stores
 * the activity as the listener. onCreateView picks the categories and the layout, and
 * onActivityCreated, which runs after both, fills the tiles found in the inflated view. At the top
 * level, tiles left over after the categories become favorites and guides entries.
 */
package com.zalneria.poser.categories;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zalneria.poser.PoserApplication;
import com.zalneria.poser.R;
import com.zalneria.poser.module.Category;
import com.zalneria.poser.module.ModuleManager;
import com.zalneria.poser.view.ImageTileView;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

public class CategoryDisplayFragment extends Fragment implements OnClickListener {

	public interface CategoryFragmentListener {
		public void onCategoryClicked(Category category);
		public void onFavoritesClicked();
		public void onGuidesClicked();
	}

	/**
	 * True when no category path was given; it chooses the layout and whether the favorites and
	 * guides tiles are filled.
	 */
	private boolean topLevel;
	private Category category;
	private List <Category> categories;
	private CategoryListViewAdapter categoryViewAdapter;
	
	private CategoryFragmentListener listener;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		List <ImageTileView> tiles = findImageTileViews((ViewGroup)getView());
		Iterator <ImageTileView> tilesIterator = tiles.iterator();
		
		// Top-level screens keep the activity's own title, because category is null there.
		if (!topLevel) getActivity().setTitle(category.getTitle());
		
		// Categories fill tiles in view order. If there are more categories than tiles, the extra
		// ones are not shown; tiles beyond the categories stay unset unless used below.
		for (Category category: categories) {
			if (!tilesIterator.hasNext()) break;
			ImageTileView tile = tilesIterator.next();
			
			tile.setImage(category.getImage());
			tile.setTitle(category.getName()); 
			tile.setExtra(category.getPoseCount() + " poses");
			tile.setTag(category);
			tile.setOnClickListener(this);
			tile.updateView();
		}

		// Example: six tiles and four top-level categories give tiles five and six to favorites
		// and guides. With six categories, neither entry appears.
		if (tilesIterator.hasNext() && topLevel) {
			ImageTileView favorites = tilesIterator.next();
			favorites.setTitle(getResources().getString(R.string.favorites_section));
			favorites.setDrawable(R.drawable.favorites);
			favorites.updateView();
			favorites.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					listener.onFavoritesClicked();
				}
			});
		}

		if (tilesIterator.hasNext() && topLevel) {
			ImageTileView guides = tilesIterator.next();
			guides.setTitle(getResources().getString(R.string.guides_section));
			guides.setDrawable(R.drawable.guides);
			guides.updateView();
			guides.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					listener.onGuidesClicked();
				}
			});
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// CategoryFragmentListener.
		this.listener = (CategoryFragmentListener)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		PoserApplication application = (PoserApplication)getActivity().getApplication();
		ModuleManager moduleManager = application.getModuleManager();
		String categoryPath = getActivity().getIntent().getStringExtra(PoserApplication.EXTRA_CATEGORY_PATH);
		
		
		// A path extra means a subcategory screen, which uses the second layout and sets the title
		// in onActivityCreated.
		if (categoryPath != null) {
			category = moduleManager.findCategoryFromPath(categoryPath);
			categories = category.getCategories();
			topLevel = false;
		} else {
			category = null;
			categories = moduleManager.listTopLevelCategories();
			topLevel = true;
		}
		
		return inflater.inflate(topLevel? R.layout.cl_layout_1: R.layout.cl_layout_2, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only category tiles carry a Category tag; the favorites and guides tiles have their own
		// listeners and no tag.
		if (tag instanceof Category) {
			Category category = (Category)tag;
			listener.onCategoryClicked(category);
		}
	}
	
	/**
	 * Depth-first walk that returns tiles in layout order. A tile that is itself a ViewGroup is
	 * added, and its children are searched too.
	 */
	private List <ImageTileView> findImageTileViews(ViewGroup parent) {
		List <ImageTileView> tiles = Lists.newArrayList();
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			
			if (child instanceof ImageTileView) tiles.add((ImageTileView)child);
			if (child instanceof ViewGroup) tiles.addAll(findImageTileViews((ViewGroup)child));
		}
		return tiles;
	}
}
