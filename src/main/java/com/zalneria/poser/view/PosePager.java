/*
 * A swipeable pager of full-screen pose pages. The XML divider width sets the gap between pages,
 * and the screen size is read once, in the constructor. setImages or setCategory builds one page
 * object per image and installs a new adapter. The adapter creates each page view on demand with
 * the current overlay flag and a listener that forwards taps to the pager's listener. It then
 * removes the view when the pager discards that page.
 */
package com.zalneria.poser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.zalneria.poser.R;
import com.zalneria.poser.module.Category;
import com.zalneria.poser.module.Image;

import java.util.List;

public class PosePager extends ViewPager
{
    protected static final String TAG = PosePager.class.getName();
	private List<Image> images;
	private PosePagerAdapter pagerAdapter;
	private PoseClickListener poseClickListener;
	private boolean overlayVisible = true;
	private int dividerWidth;
	private final Point screenSize;
	
	public PosePager(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		TypedArray imageGalleryAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.ImageGalleryPager);	
		dividerWidth = imageGalleryAttributes.getDimensionPixelSize(R.styleable.ImageGalleryPager_dividerWidth, 0);
		imageGalleryAttributes.recycle();
		
		// The gap between pages, in pixels; 0 when the attribute is absent.
		setPageMargin(dividerWidth);
		
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    	screenSize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}

	public void setCategory(Category category)
	{
		setImages(category.getImages());
	}
	
	public void setImages(List<Image> images)
	{
		this.images = images;
		initializeView();
	}
	
	/**
	 * Requires setImages or setCategory to have run first. An image that is not in the list gives
	 * index -1.
	 */
	public void setActiveImage(Image image)
	{
		int index = images.indexOf(image);
		setCurrentItem(index);
	}

	public void setPoseClickListener(PoseClickListener poseClickListener)
	{
		this.poseClickListener = poseClickListener;
	}

	public boolean isOverlayVisible()
	{
		return overlayVisible;
	}

	public void setOverlayVisible(boolean overlayVisible)
	{
		this.overlayVisible = overlayVisible;
	}

	/**
	 * Each call replaces the adapter, so all pages are rebuilt from the new list.
	 */
	protected void initializeView()
	{
		List<PosePage> posePages = PosePage.createPosePages(images);
	    pagerAdapter = new PosePagerAdapter(getContext(), posePages);
	    setAdapter(pagerAdapter);
	}

	public interface PoseClickListener
	{
		public void onPoseClick(Image image);
		public void onPoseFavoriteCLick(Image image, boolean favorite);
	}

	private final class PosePagerAdapter extends PagerAdapter
	{
		private Context context;
		private List<PosePage> pages;

		public PosePagerAdapter(Context context, List<PosePage> pages)
		{
			this.context = context;
			this.pages = pages;
		}

		@Override
	    public int getCount()
		{
	        return pages.size();
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position)
	    {		    	        
	    	PosePage posePage = pages.get(position);

	    	// The overlay flag is read here, so a change affects only pages that are created
	    	// later.
	    	PosePageView posePageView = new PosePageView(posePage, context, container, screenSize, overlayVisible);   	
	    	posePageView.setTag(position);	    

	    	// Looks up the pager's listener at click time, so it may be set after pages exist, but
	    	// it must be set before any pose is clicked.
	    	posePageView.setPoseClickListener(new PoseClickListener()
	    	{
	    		@Override
	    		public void onPoseFavoriteCLick(Image image, boolean favorite)
	    		{
					poseClickListener.onPoseFavoriteCLick(image, favorite);
	    		}
				
				@Override
				public void onPoseClick(Image image)
				{
					poseClickListener.onPoseClick(image);
				}
	    	});

	    	return posePageView;
	    }

		@Override
	    public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the page view itself as the key object, so identity with
			// that view is the match.
			return view.equals(object);
	    }

 	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object)
	    {
	        container.removeView((View) object);
	    }
	}
}
