/*
 * A LinearLayout panel that moves between a minimized and a maximized state, handing the actual
 * movement to a SlidingLayoutDelegate picked when it is built and passing each change on to
 * listeners. Public calls go to the delegate, which reports the end of a transition through a
 * DelegateCallback. Each transition fires a "-ing" event and then a "-ed" event. The delegate's
 * touch handling calls back into fireCloseRequested.
 */
package com.zalneria.poser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class SlidingLayout extends LinearLayout {
	public static final String TAG = SlidingLayout.class.getName();
	
	private View grabHandle = null;
	private CloseRequestedListener closeListener = null;
	private SlidingLayoutListener listener = null;
	
	private SlidingLayoutDelegate delegate = null;
	
	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);
		
		// The delegate is created here and installs its own touch listener on this view, so
		// setting another OnTouchListener later replaces the drag and swipe handling.
		delegate = SlidingLayoutDelegate.createDelegate(this);
	}

	public View getGrabHandle() {
		return grabHandle;
	}

	public void setGrabHandle(View grabHandle) {
		this.grabHandle = grabHandle;
	}
	
	public boolean isMaximized() {
		return delegate.isMaximized();
	}
	
	public void setListener(SlidingLayoutListener listener) {
		this.listener = listener;
	}	
	
	public void setCloseRequestedListener(CloseRequestedListener listener) {
		this.closeListener = listener;
	}
	
	public void toggleFullScreen() {
		if (isMaximized())
			minimize();
		else
			maximize();
	}

	/**
	 * Re-runs the transition toward the state the delegate already holds, which settles the view
	 * back after a drag that did not change state.
	 */
	public void restorePosition() {
		if (isMaximized())
			maximize();
		else
			minimize();
	}
	
	/**
	 * The ended event is sent from the delegate's callback once the transition finishes, so
	 * layoutMaximizing still reaches the listener before layoutMaximized even though it is fired
	 * after the delegate call.
	 */
	public void maximize() {
		delegate.maximize(new SlidingLayoutDelegate.DelegateCallback() {
			@Override
			public void handle() {
				fireMaximized();
			}
		});		
		fireMaximizing();
	}
	
	public void maximizeWithoutAnimation() {
		fireMaximizing();
		delegate.maximizeWithoutAnimation(null);
		fireMaximized();
	}
	
	public void minimize() {
		delegate.minimize(new SlidingLayoutDelegate.DelegateCallback() {
			@Override
			public void handle() {
				fireMinimized();
			}
		});		
		fireMinimizing();
	}
	
	public void minimizeWithoutAnimation() {
		fireMinimizing();
		delegate.minimizeWithoutAnimation(null);
		fireMinimized();
	}
	
	private void fireMinimizing() {
		if (listener != null) {
			listener.layoutMinimizing(this);
		}
	}
	
	private void fireMinimized() {
		if (listener != null) {
			listener.layoutMinimized(this);
		}
	}
	
	private void fireMaximizing() {
		if (listener != null) {
			listener.layoutMaximizing(this);
		}
	}
	
	private void fireMaximized() {
		if (listener != null) {
			listener.layoutMaximized(this);
		}
	}
	
	/**
	 * A dedicated CloseRequestedListener wins; the general listener hears closeRequested only when
	 * none is set.
	 */
	void fireCloseRequested() {
		if (closeListener != null) {
			closeListener.closeRequested(this);
		}
		else if (listener != null) {
			listener.closeRequested(this);
		}
	}
	
	public interface SlidingLayoutListener {
		void layoutMinimizing(SlidingLayout view);
		void layoutMinimized(SlidingLayout view);
		void layoutMaximizing(SlidingLayout view);
		void layoutMaximized(SlidingLayout view);
		void closeRequested(SlidingLayout slider);
	}
	
	public interface CloseRequestedListener {
		void closeRequested(SlidingLayout slider);
	}
}
