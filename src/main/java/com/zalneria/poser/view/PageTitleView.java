/*
 * A title bar with a title text, an optional title image, and return and menu icons. Clicks are
 * not set on the icons; one touch listener on the whole bar compares each finger-up point with two
 * hit rectangles. These rectangles are measured after layout and widened so they are easier to
 * hit. An up event outside both rectangles instead checks how long the press lasted and may turn
 * on developer mode. Visibility flags come from XML attributes or the setters, and updateView
 * applies them to the icons.
 */
package com.zalneria.poser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.poser.PoserApplication;
import com.zalneria.poser.R;
import com.google.common.base.Strings;

public class PageTitleView extends FrameLayout implements View.OnTouchListener
{
    private ImageView returnIcon;
    private ImageView menuIcon;
    private TextView titleText;
    private ImageView titleImage;
    
	/**
	 * Touch areas in this bar's coordinates; they stay empty until the posted runnable in
	 * initializeView fills them.
	 */
	private Rect returnRect = new Rect();
	private Rect menuRect = new Rect();
	
	private boolean returnButtonVisible = true;
	private boolean menuButtonVisible = true;
	private boolean titleImageVisible = false;
	
	private OnClickListener returnClickListener = null;
	private OnClickListener menuClickListener = null;
	
	public PageTitleView(Context context)
	{
		this(context, null);
	}

	
	public PageTitleView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		
		if (attributeSet != null)
		{
			TypedArray styledAttributeSet = context.obtainStyledAttributes(attributeSet, R.styleable.PageTitleView);
			// Defaults match the field initialisers.
			returnButtonVisible = styledAttributeSet.getBoolean(R.styleable.PageTitleView_returnButtonVisible, true);
			menuButtonVisible = styledAttributeSet.getBoolean(R.styleable.PageTitleView_menuButtonVisible, true);
			titleImageVisible = styledAttributeSet.getBoolean(R.styleable.PageTitleView_titleImageVisible, false);
			styledAttributeSet.recycle();
		}
		
		// The bar always fills its parent's width and wraps its height, whatever layout parameters
		// the XML gave.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		this.setLayoutParams(layoutParams);
		
		initializeView(context);
		updateView();
	}

	public void setTitle(String title)
	{
		titleText.setText(title);
	}

	public void setMenuButtonVisible(boolean menuButtonVisible)
	{
		this.menuButtonVisible = menuButtonVisible;
		updateView();
	}
	
	public void setReturnButtonVisible(boolean returnButtonVisible)
	{
		this.returnButtonVisible = returnButtonVisible;
		updateView();
	}
	
	public void setTitleImageVisible(boolean titleImageVisible)
	{
		this.titleImageVisible = titleImageVisible;
		updateView();
	}
	
	public void setOnReturnClickListener(OnClickListener clickListener)
	{
		this.returnClickListener = clickListener;
	}
	
	public void setOnMenuClickListener(OnClickListener clickListener)
	{
		this.menuClickListener = clickListener;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// The return area is tested first, so a point inside both areas counts as a return
			// click; a hidden button's area is ignored.
			if (returnButtonVisible && returnRect.contains((int)(event.getX()), (int)(event.getY())))
			{
				fireOnReturnClick(view);
			}
			else if (menuButtonVisible && menuRect.contains((int)(event.getX()), (int)(event.getY())))
			{
				fireOnMenuClick(view);
			}
			else
			{
				PoserApplication application = PoserApplication.getApplication(getContext());
				
				// A press held over five seconds turns on developer mode when no installer package is known
				if (Strings.isNullOrEmpty(application.getInstallerPackageName()) &&  SystemClock.uptimeMillis() - event.getDownTime() > 5000)
				{
					application.toggleDeveloperMode(true);				
				}					
			}
		}
	
		// Returning true for every event, ACTION_DOWN included, keeps the bar receiving the rest
		// of the gesture, so the ACTION_UP it acts on arrives.
		return true;
	}

	public void fireOnReturnClick(View view)
	{
		if (returnClickListener != null)
		{
			returnClickListener.onClick(view);
		}
	}
	
	public void fireOnMenuClick(View view)
	{
		if (menuClickListener != null)
		{
			menuClickListener.onClick(view);
		}
	}
	
	private void initializeView(Context context)
	{
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        inflater.inflate(R.layout.page_title_bar, this, true);

        titleText = (TextView)findViewById(R.id.title_text);
        titleImage = (ImageView)findViewById(R.id.title_image);
        returnIcon = (ImageView)findViewById(R.id.title_icon_return);
        menuIcon = (ImageView)findViewById(R.id.title_icon_menu);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fineliner.otf");
        titleText.setTypeface(font);

		setOnTouchListener(this);
	
		// Deferred with post so that the icons have been laid out when their hit rects are read;
		// read earlier, the rects would be empty.
		this.post(new Runnable()
		{
			@Override
			public void run()
			{
				returnIcon.getHitRect(returnRect);
				returnRect.top = 0;
				returnRect.left = 0;
				// The return area runs from the bar's top-left corner and grows by 25 pixels right
				// and down; an icon hit rect of (10,5,58,53) becomes (0,0,83,78).
				returnRect.bottom += 25;
				returnRect.right += 25;
				
				menuIcon.getHitRect(menuRect);
				menuRect.top = 0;
				menuRect.right = getWidth();
				menuRect.bottom += 25;		
				// The menu area reaches the bar's right edge and grows 25 pixels left and down; at
				// bar width 480, (400,5,448,53) becomes (375,0,480,78).
				menuRect.left -= 25;
			}
		});
	}

	private void updateView()
	{
		returnIcon.setVisibility(returnButtonVisible ? View.VISIBLE : View.GONE);
		menuIcon.setVisibility(menuButtonVisible ? View.VISIBLE : View.GONE);
		titleImage.setVisibility(titleImageVisible ? View.VISIBLE : View.GONE);
	}
}
