/*
 * Shows the guide for one pose: the pose title, plus an HTML page built from the pose's guide text
 * and shown in a WebView. setPoseImage stores the pose and rebuilds everything at once, and
 * updateView throws if the pose is null. The page links a stylesheet chosen by screen size and is
 * loaded with the module folder as its base, so relative links in the guide resolve there. The
 * close button's listener is supplied by the caller.
 */
package com.zalneria.poser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalneria.poser.PoserApplication;
import com.zalneria.poser.R;
import com.zalneria.poser.module.Image;

import java.net.URI;

public class PoseGuideView extends FrameLayout
{
    private TextView titleText;
    private Button closeButton;
	private Image poseImage;
	private WebView guideContent;

	public PoseGuideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
			
		initializeView();
	}
	
	public Image getPoseImage()
	{
		return poseImage;
	}

	/**
	 * Passing null makes updateView throw IllegalStateException.
	 */
	public void setPoseImage(Image poseImage)
	{
		this.poseImage = poseImage;
		updateView();
	}

	public void setOnCloseClickedListener(View.OnClickListener onClickListener)
	{
		closeButton.setOnClickListener(onClickListener);
	}
	
	private void initializeView()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.pose_guide_view, this, true);
		
		titleText = (TextView)findViewById(R.id.title_text);
		guideContent = (WebView)findViewById(R.id.guide_content);
		closeButton = (Button)findViewById(R.id.close_button);
	}
	
	@SuppressLint("NewApi")
	private void updateView()
	{
		if (poseImage == null)
		{
			throw new IllegalStateException("poseImage property set to null");
		}
		
		titleText.setText(poseImage.getTitle());
	
		StringBuilder guideHtml = new StringBuilder();
		
		PoserApplication application = PoserApplication.getApplication(getContext());
		URI modulePath = application.getModuleManager().getModulePath().toURI();
		
		guideHtml.append("<html><head>");

		// Large and extra-large screens use large-style.css; every other size class uses
		// style.css.
		switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				guideHtml.append("<link rel='stylesheet' href='Styles/large-style.css'/>");
				break;
			default:
				guideHtml.append("<link rel='stylesheet' href='Styles/style.css'/>");
				break;
		}

		guideHtml.append("</head><body style=\"background-color: transparent;\">");
		
		if (poseImage.getGuide() != null)
		{
			// The guide text is inserted into the body as it is, so any markup in it is rendered.
			guideHtml.append(poseImage.getGuide());
		}
		
		guideHtml.append("</body></html>");
	
		// The module folder's URI is the base URL, so Styles/... and other relative paths in the
		// guide load from that folder.
		guideContent.loadDataWithBaseURL(modulePath.toString(), guideHtml.toString(), "text/html", null, null);
		
		guideContent.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		
		// setLayerType exists only from API 11 onward, which is why the check excludes API 10 and
		// lower and NewApi is suppressed.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			guideContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
}
