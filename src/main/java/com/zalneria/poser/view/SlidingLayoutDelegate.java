/*
 * Base for the two ways a SlidingLayout moves between minimized and maximized. It holds the owning
 * view and picks an implementation by API level: the Y-translating one above GINGERBREAD_MR1,
 * otherwise the height-resizing one.
 */
package com.zalneria.poser.view;

import android.os.Build;

abstract class SlidingLayoutDelegate {
	private final SlidingLayout view;
	
	protected SlidingLayoutDelegate(SlidingLayout view) {
		this.view = view;
	}
	
	protected SlidingLayout getView() {
		return view;
	}
	
	public static final SlidingLayoutDelegate createDelegate(SlidingLayout view) {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? new SlidingLayoutAnimatingDelegate(view) :  new SlidingLayoutDefaultDelegate(view);
	}

	abstract void minimize(DelegateCallback listener);
	abstract void minimizeWithoutAnimation(DelegateCallback listener);	
	abstract void maximize(DelegateCallback listener);
	abstract void maximizeWithoutAnimation(DelegateCallback listener);
	abstract boolean isMaximized();
	
	public interface DelegateCallback {
		void handle();
	}

}
