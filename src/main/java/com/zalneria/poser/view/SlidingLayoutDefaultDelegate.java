/*
 * Changes the panel's height on API levels up to GINGERBREAD_MR1: it is 200dp tall when minimized
 * and MATCH_PARENT when maximized. Each switch happens behind a fade-out and a fade-in. Touch
 * handling only compares where a press starts and ends, so the view does not follow the finger.
 * The maximized flag flips when the fade-in ends.
 */
package com.zalneria.poser.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalneria.poser.R;
import com.zalneria.poser.util.DefaultAnimationListener;
import com.zalneria.poser.util.DragDirection;
import com.zalneria.poser.util.MathUtils;

public class SlidingLayoutDefaultDelegate extends SlidingLayoutDelegate {
	public static final String TAG = SlidingLayoutDefaultDelegate.class.getName();	
	
	private static final int THRESHOLD_DP = 75;
	
	private boolean maximized = false;
	private float downPosition = 0;
	
	public SlidingLayoutDefaultDelegate(SlidingLayout view) {
		super(view);		
		
		view.post(new Runnable() {
			@Override
			public void run() {
				// Posted because layout params are only assigned once the view is added to its
				// parent, after the constructor has run.
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();	
				layoutParams.height = (int) MathUtils.convertDpToPx(view.getContext(), 200);
				view.setLayoutParams(layoutParams);
			}
		});
		
		registerListeners();
	}
	
	private void registerListeners() {
		getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN: {
						downPosition = event.getRawY();						
						break;
					}
					case MotionEvent.ACTION_UP: {
						boolean nop = MathUtils.isWithinThreshold(downPosition, MathUtils.convertDpToPx(getView().getContext(), THRESHOLD_DP), event.getRawY());
						
						// Releases within 75dp of the press are ignored with no snap back, since
						// nothing moved. Otherwise, an up swipe maximizes only a minimized panel.
						// A down swipe minimizes a maximized panel or asks a minimized one to
						// close. An up swipe on a maximized panel does nothing.
						if (!nop) {
							DragDirection direction = DragDirection.getVerticalDirection(downPosition, event.getRawY());
							
							if (direction == DragDirection.UP && !isMaximized())
								getView().maximize();
							else if (direction == DragDirection.DOWN && isMaximized())
								getView().minimize();
							else if (direction == DragDirection.DOWN && !isMaximized())
								getView().fireCloseRequested();								
						}
							
						break;						
					}
					default: {
					}
				}	
	            // Returning true keeps the UP event coming to this listener after DOWN.
	            return true;        			
			}
        });
    }	
	
	@Override
	void minimize(final DelegateCallback callback) {
		final Animation fadeIn = AnimationUtils.loadAnimation(getView().getContext(), R.anim.fade_in);
		final Animation fadeOut = AnimationUtils.loadAnimation(getView().getContext(), R.anim.fade_out);
        
		// The height changes while the view is faded out, so the resize is not seen; fadeIn starts
		// from this listener, and only its end reports completion.
		fadeOut.setAnimationListener(new DefaultAnimationListener() {
			public void onAnimationEnd(Animation ignore) {
				ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();	
				layoutParams.height = (int) MathUtils.convertDpToPx(getView().getContext(), 200);
				getView().setLayoutParams(layoutParams);		    			
				getView().startAnimation(fadeIn);
			}
		});
		
		fadeIn.setAnimationListener(new DefaultAnimationListener() {
    		public void onAnimationEnd(Animation ignore) {
    			maximized = false;
    			
    			// The null check is needed because the no-animation variants route here with the
    			// null callback SlidingLayout passes.
    			if (callback != null) {
    				callback.handle();
    			}
    		}
    	});
	    
	    getView().startAnimation(fadeOut);
	}
	
	@Override
	void minimizeWithoutAnimation(final DelegateCallback callback) {
		minimize(callback);
	}
		
	@Override
	void maximize(final DelegateCallback callback) {
		final Animation fadeIn = AnimationUtils.loadAnimation(getView().getContext(), R.anim.fade_in);
		final Animation fadeOut = AnimationUtils.loadAnimation(getView().getContext(), R.anim.fade_out);
        
		fadeOut.setAnimationListener(new DefaultAnimationListener() {
			public void onAnimationEnd(Animation ignore) {
				ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();	
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				getView().setLayoutParams(layoutParams);		    			
				getView().startAnimation(fadeIn);
			}
		});
		
		fadeIn.setAnimationListener(new DefaultAnimationListener() {
    		public void onAnimationEnd(Animation ignore) {
    			maximized = true;		    			
    			
    			if (callback != null) {
    				callback.handle();
    			}
    		}
    	});
	    
	    getView().startAnimation(fadeOut);
	}
	
	@Override
	void maximizeWithoutAnimation(final DelegateCallback callback) {
		maximize(callback);
	}
	
	@Override
	boolean isMaximized() {
		return maximized;
	}

}
