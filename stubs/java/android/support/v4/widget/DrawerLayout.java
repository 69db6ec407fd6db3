package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support-v4 DrawerLayout, which no registry serves. The child laid out at the
 * start edge is the drawer: hidden until opened, drawn over the content with its shadow beside it.
 */
public class DrawerLayout extends FrameLayout
{
	private Drawable shadow;

	public DrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
			if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START)
				child.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the drawer at once, with no slide or dimmed content as in support-v4.
	 */
	public void openDrawer(View drawer)
	{
		drawer.setVisibility(View.VISIBLE);
		drawer.bringToFront();
		invalidate();
	}

	public void closeDrawer(View drawer)
	{
		drawer.setVisibility(View.GONE);
		invalidate();
	}

	public boolean isDrawerOpen(View drawer)
	{
		return drawer.getVisibility() == View.VISIBLE;
	}

	/**
	 * Gravity is ignored: the shadow always goes right of the last child.
	 */
	public void setDrawerShadow(int resourceId, int gravity)
	{
		shadow = getContext().getDrawable(resourceId);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		View drawer = getChildAt(getChildCount() - 1);
		if (shadow != null && drawer != null && drawer.getVisibility() == View.VISIBLE)
		{
			shadow.setBounds(drawer.getRight(), drawer.getTop(), drawer.getRight() + shadow.getIntrinsicWidth(), drawer.getBottom());
			shadow.draw(canvas);
		}
	}
}
