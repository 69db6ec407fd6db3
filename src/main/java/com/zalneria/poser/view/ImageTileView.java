/*
 * A tile that shows one picture with an optional title and extra line beneath it. It can be built
 * from layout XML, where styled attributes supply the drawable, texts and visibility flags, or
 * from code with an Image and texts. Either way, setupView inflates the layout and caches the
 * child views, then updateView fills them. The picture comes from a drawable resource when one is
 * set; otherwise the Image's file is loaded in the background and faded in. updateView hides the
 * text panel when neither text is shown.
 */
package com.zalneria.poser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.poser.R;
import com.zalneria.poser.module.Image;
import com.zalneria.poser.util.BitmapLoaderTask;
import com.zalneria.poser.util.BitmapUtils;
import com.google.common.base.Strings;

import java.io.File;

public class ImageTileView extends FrameLayout
{
	private static final String TAG = ImageTileView.class.getName();
	private String title;
	private boolean titleVisible;
	private String extra;
	private boolean extraVisible;
	/**
	 * Resource id of the picture; 0 means none, and any nonzero id takes precedence over image in
	 * updateView.
	 */
	private int drawable = 0;
	private Image image;
	
    private ImageView imageView;
    private TextView titleView;
    private TextView extraInfoView;
	private ViewGroup textPanel;

    public ImageTileView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ImageTileView);

		// Both visibility flags default to true when the attribute is absent.
		drawable = styledAttributes.getResourceId(R.styleable.ImageTileView_tileDrawable, 0);
		title = styledAttributes.getString(R.styleable.ImageTileView_tileTitle);
		titleVisible = styledAttributes.getBoolean(R.styleable.ImageTileView_titleVisible, true);
		extra = styledAttributes.getString(R.styleable.ImageTileView_tileExtra);
		extraVisible = styledAttributes.getBoolean(R.styleable.ImageTileView_extraVisible, true);
		
		styledAttributes.recycle();

		// setupView must run before updateView, because updateView writes into the child views
		// that setupView looks up.
		setupView(context);
		updateView();
	}
	
	/**
	 * Built from code, so titleVisible and extraVisible keep Java's default false and updateView
	 * hides both texts and the panel; only setTitle and setExtra, which ignore the flags, show
	 * them afterwards.
	 */
	public ImageTileView(Context context, Image image, String title, String extra)
	{
		super(context);

		this.title = title;
		this.extra = extra;
		this.image = image;
	
		setupView(context);
		updateView();
	}
	
	public Image getImage()
	{
		return image;
	}

	/**
	 * Only stores the image; the tile shows it after the next updateView call. setDrawable behaves
	 * the same way.
	 */
	public void setImage(Image image)
	{
		this.image = image;
	}
	
	public int getDrawable()
	{
		return drawable;
	}
	
	public void setDrawable(int imageId)
	{
		this.drawable = imageId;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * A null or empty title hides nothing; the view keeps its previous text and visibility. A
	 * title shows its text panel.
	 */
	public void setTitle(String title)
	{
		this.title = title;
		if (Strings.isNullOrEmpty(title) == false)
		{
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			textPanel.setVisibility(View.VISIBLE);
		}
	}

	public String getExtra()
	{
		return extra;
	}

	/**
	 * Like setTitle, a null or empty value leaves the view as it was; otherwise the text and the
	 * panel are shown without checking extraVisible.
	 */
	public void setExtra(String extra)
	{	
		this.extra = extra;
		if (Strings.isNullOrEmpty(extra) == false)
		{
			extraInfoView.setText(extra);
			extraInfoView.setVisibility(View.VISIBLE);
			textPanel.setVisibility(View.VISIBLE);
		}
	}
	
	public void setupView(Context context)
	{
	    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	    // Attaching to this tile puts the layout's views under it, so the findViewById calls below
	    // search them.
	    inflater.inflate(R.layout.image_tile_view, this, true);

	    imageView = (ImageView)findViewById(R.id.tile_image);
	    titleView = (TextView)findViewById(R.id.tile_title);
	    extraInfoView = (TextView)findViewById(R.id.tile_extra_info);
	    textPanel = (ViewGroup)findViewById(R.id.text_panel);
	}
	  
	public void updateView()
	{
		// The image is used only when drawable is 0, and then nothing is drawn until its
		// background load finishes.
		if (this.drawable != 0)
		{
			Bitmap bitmap = BitmapUtils.loadFromResource(this.getResources(), this.drawable);
			imageView.setImageBitmap(bitmap);
		}
		else
		{
			if (image != null)
			{
				// Uses the thumbnail file when the image has one, else the full image file.
				File imageFile = image.hasThumbnail() ? image.getThumbnailFile() : image.getImageFile();
			
				BitmapLoaderTask task = new BitmapLoaderTask(imageFile)
				{
					@Override
					protected void onPostExecute(Bitmap result)
					{
						// Shows the bitmap once the task delivers it, with a fade-in so it does
						// not pop in.
						imageView.setImageBitmap(result);
						Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
						imageView.startAnimation(animation);
					}
				};
				
				task.execute();		
			}
		}
		
		boolean titleTextSet = setOrHideText(titleView, title, titleVisible);
		boolean extraTextSet = setOrHideText(extraInfoView, extra, extraVisible);
		
		// Example: title "Front" with titleVisible true and extra null shows the title, hides the
		// extra view and keeps the panel visible.
		if (titleTextSet == false && extraTextSet == false)
		{
			textPanel.setVisibility(View.GONE);
		}
		else 
		{
			textPanel.setVisibility(View.VISIBLE);
		}
	}

	public static ImageTileView createFromImage(Context context, Image image)
	{
		return new ImageTileView(context, image, null, null);
	}

	/**
	 * Shows the text only when it is non-empty and visible is true, otherwise sets the view GONE;
	 * returns whether the text was shown.
	 */
	private static boolean setOrHideText(TextView textView, String text, boolean visible)
	{
		boolean textSet = false;
		
		if (Strings.isNullOrEmpty(text) == false && visible)
		{
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
			textSet = true;
		}
		else
		{
			textView.setVisibility(View.GONE);
		}
		
		return textSet;
	}
}
