package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the recyclerview-v7 RecyclerView, which no registry serves: a vertical list that
 * creates and binds one row for each adapter position, without recycling.
 */
public class RecyclerView extends LinearLayout
{
	public RecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Rows are built once here, and no layout manager is needed, whereas recyclerview-v7 lays out
	 * nothing without one.
	 */
	@SuppressWarnings("unchecked")
	public void setAdapter(Adapter adapter)
	{
		removeAllViews();
		for (int position = 0; position < adapter.getItemCount(); position++)
		{
			ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
			adapter.onBindViewHolder(holder, position);
			addView(holder.itemView);
		}
	}

	public abstract static class Adapter<VH extends ViewHolder>
	{
		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position)
		{
			return 0;
		}
	}

	public abstract static class ViewHolder
	{
		public final View itemView;

		public ViewHolder(View itemView)
		{
			this.itemView = itemView;
		}
	}
}
