/*
 * One full-screen pager page for a single pose. The constructor inflates the page into itself,
 * starts a background load of the pose image sized for the screen, and adds itself to the pager
 * container. When the bitmap arrives, the scale mode is chosen by comparing the image's
 * orientation with the screen's, and the bitmap fades in. A tap on the image is passed to the pose
 * click listener, if one is set.
 */
package com.zalneria.poser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalneria.poser.R;
import com.zalneria.poser.module.Image;
import com.zalneria.poser.util.BitmapLoaderTask;
import com.zalneria.poser.util.BitmapUtils;
import com.zalneria.poser.util.MathUtils;

import java.io.File;

@SuppressLint("ViewConstructor")
public class PosePageView extends FrameLayout implements View.OnClickListener
{
	public static final String TAG = PosePageView.class.getName();
					
	private Image poseImage;
	
	private PosePager.PoseClickListener poseClickListener = null;
	
	public PosePageView(PosePage posePage, final Context context, ViewGroup container, final Point screenSize, boolean displayOverlay)
	{
		super(context);
	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view, so layout is this page and is what
		// gets added to the container below.
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.pose_page, this, true);

		this.poseImage = posePage.getPose();
		final ImageView view = (ImageView) layout.findViewById(R.id.image);
	
		File imageFile = posePage.getPose().getImageFile();
		// The size is read up front so that the callback can pick the scale mode without decoding
		// the bitmap again.
		final Point imageSize = BitmapUtils.getBitmapSize(imageFile);
	
		BitmapLoaderTask task = new BitmapLoaderTask(imageFile)
		{
			@Override
			protected void onPostExecute(Bitmap result)
			{
				// When the orientations differ, FIT_CENTER shows the whole image; when they match,
				// CENTER_CROP fills the screen. For example, an 800x600 image on a 1080x1920
				// screen is fitted.
				if (MathUtils.isOrientationEqual(imageSize.x, imageSize.y, screenSize.x, screenSize.y) == false)
				{
					view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				else
				{
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				
				view.setImageBitmap(result);
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				view.startAnimation(animation);
			}
		};
		
		task.setTargetScreenSize(screenSize);
		task.execute();
		
		view.setOnClickListener(this);

		((ViewPager) container).addView(layout, 0);
	}
	
	public Image getPose()
	{
		return poseImage;
	}

	public PosePager.PoseClickListener getPoseClickListener()
	{
		return poseClickListener;
	}

	public void setPoseClickListener(PosePager.PoseClickListener poseClickListener)
	{
		this.poseClickListener = poseClickListener;
	}

	/**
	 * Taps are ignored until a pose click listener is set.
	 */
	@Override
	public void onClick(View view)
	{
		if (poseClickListener != null)
		{
			this.poseClickListener.onPoseClick(this.poseImage);
		}
	}
}
