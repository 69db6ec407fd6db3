/*
 * Moves the panel by its Y position on API levels above GINGERBREAD_MR1. The user drags it between
 * the top edge and a start position 200dp above the bottom of its height. A release either
 * animates the panel fully up or down, or asks for it to close. Animated moves run a
 * TranslateAnimation and then commit the real Y, so the maximized flag changes only when a move
 * ends.
 */
package com.zalneria.poser.view;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.zalneria.poser.util.DefaultAnimationListener;
import com.zalneria.poser.util.DragDirection;
import com.zalneria.poser.util.MathUtils;

@SuppressLint("NewApi")
public class SlidingLayoutAnimatingDelegate extends SlidingLayoutDelegate {
	public static final String TAG = SlidingLayoutAnimatingDelegate.class.getName();
	
	private static final int THRESHOLD_DP = 75;
	private static final int DURATION = 100;
	
	private boolean maximized = false;
	private float offsetY = 0;
	private float downPosition = 0;
	/**
	 * Set only after the first layout pass, because getHeight() is 0 before that; a height of
	 * 1000px with 200dp converting to 400px gives 600px.
	 */
	private float startPosition;
	
	public SlidingLayoutAnimatingDelegate(SlidingLayout view) {
		super(view);		
		
		view.post(new Runnable() {
			@Override
			public void run() {
				startPosition = getView().getHeight() -  MathUtils.convertDpToPx(getView().getContext(), 200);
				getView().setY(startPosition);
				
				Log.d(TAG, String.format("Start Position: %s, Height: %s", startPosition, getView().getHeight()));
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
						// Distance from the view's top to the finger, so MOVE keeps the same point
						// of the panel under the finger.
						offsetY = event.getRawY() - getView().getY();
						downPosition = event.getRawY();

						break;
					}
					case MotionEvent.ACTION_UP: {
						boolean nop = MathUtils.isWithinThreshold(downPosition, MathUtils.convertDpToPx(getView().getContext(), THRESHOLD_DP), event.getRawY());
						DragDirection direction = DragDirection.getVerticalDirection(downPosition, event.getRawY());
						
						// A release within 75dp of the press never maximizes or minimizes. A
						// downward release on a minimized panel asks to close, whatever its
						// length. Every other case snaps back through restorePosition.
						if (direction == DragDirection.UP && !nop)
							getView().maximize();
						else if (direction == DragDirection.DOWN && !nop && isMaximized())
							getView().minimize();
						else if (direction == DragDirection.DOWN && !isMaximized())
							getView().fireCloseRequested();
						else
							getView().restorePosition();
							
						break;						
					}
					case MotionEvent.ACTION_MOVE: {
						float newY = event.getRawY() - offsetY;						
						// Clamps to 0..startPosition: with startPosition 600, a newY of -50
						// becomes 0 and a newY of 800 becomes 600.
						getView().setY(Math.max(0, Math.min(startPosition, newY)));
						
						break;
					}
					default: {
					}
				}	
	            return true;        			
			}
        });
    }	
	
	@Override
	void minimize(final DelegateCallback callback) {
		// Covers only the remaining distance: from Y 250 with startPosition 600 it translates
		// 350px, and fill after holds the end frame until the listener commits the real Y.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, startPosition - getView().getY());
	    animation.setDuration(DURATION);
	    animation.setFillBefore(true);
	    animation.setFillAfter(true);
	    animation.setInterpolator(new DecelerateInterpolator());
	    
	    animation.setAnimationListener(new DefaultAnimationListener() {
    		public void onAnimationEnd(Animation ignore) {
    			// The animation is cleared before Y is set so the translation is not drawn on top
    			// of the new position. The callback is called without a null check, so this path
    			// relies on the non-null callback SlidingLayout passes.
    			getView().clearAnimation();
    			animation.reset();
    			
    			getView().setY(startPosition);
    			maximized = false;
    			
    			callback.handle();
    		}
    	});
	    
	    getView().startAnimation(animation);
	}
	
	@Override
	void maximize(final DelegateCallback callback) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -getView().getY());
	    animation.setDuration(DURATION);
	    animation.setFillBefore(true);
	    animation.setFillAfter(true);
	    animation.setInterpolator(new DecelerateInterpolator());
	    
	    animation.setAnimationListener(new DefaultAnimationListener() {
    		public void onAnimationEnd(Animation ignore) {
    			getView().clearAnimation();
    			animation.reset();
    			
    			getView().setY(0);
    			maximized = true;
    			
    			callback.handle();
    		}
    	});
	    
	    getView().startAnimation(animation);
	}
	
	@Override
	void maximizeWithoutAnimation(final DelegateCallback callback) {
		getView().setY(0);	
		maximized = true;
		
		if (callback != null) {
			callback.handle();
		}
	}
	
	@Override
	void minimizeWithoutAnimation(final DelegateCallback callback) {
		getView().setY(startPosition);	
		maximized = false;
		
		if (callback != null) {
			callback.handle();
		}
	}	
	
	@Override
	boolean isMaximized() {
		return maximized;
	}
}
