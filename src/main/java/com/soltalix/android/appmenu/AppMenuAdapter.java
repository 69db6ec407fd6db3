/*
 * Shows a menu of items, groups and separators in a RecyclerView. The constructor flattens the
 * given list so each group is followed directly by its children, and each position's view type
 * comes from the item's class. Clicks on plain item rows reach the registered listener with the
 * item bound to that row; group and separator rows have no click handling.
 */
package com.soltalix.android.appmenu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltalix.android.appfeatures.R;

import java.util.ArrayList;
import java.util.List;

public class AppMenuAdapter extends RecyclerView.Adapter
{
    public interface OnAppMenuItemClicked
    {
        void onAppMenuItemClicked(AppMenuItem menuItem);
    }

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_SEPARATOR = 2;

    /**
     * Flat list in display order; RecyclerView positions index straight into it.
     */
    private List<AppMenuItem> m_menuItems = new ArrayList<AppMenuItem>();
    private OnAppMenuItemClicked m_listener;

    public AppMenuAdapter(List<AppMenuItem> menuItems)
    {
        // Only one level is expanded, and children are copied at construction, so items added to a
        // group later are not shown. Example: [A, G{B, C}, D] becomes [A, G, B, C, D]; a group
        // nested in G would appear as a header without its own children.
        for (AppMenuItem item : menuItems)
        {
            m_menuItems.add(item);
            if (item instanceof AppMenuGroup)
            {
                AppMenuGroup group = (AppMenuGroup)item;
                m_menuItems.addAll(group.getMenuItems());
            }
        }
    }

    public void setOnAppMenuItemClickedListener(OnAppMenuItemClicked listener)
    {
        m_listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;

        // Each type returned by getItemViewType has a case here.
        switch (viewType)
        {
            case TYPE_GROUP:
                viewHolder = new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_group_layout, parent, false));
                break;
            case TYPE_ITEM:
                viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item_layout, parent, false));
                break;
            case TYPE_SEPARATOR:
                viewHolder = new SeparatorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_separator_layout, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        AppMenuItem item = m_menuItems.get(position);
        int type = getItemViewType(position);

        // Separator rows need no binding.
        switch (type)
        {
            case TYPE_GROUP:
                GroupViewHolder groupViewHolder = (GroupViewHolder)holder;
                // A title id of 0 means no title, so the text is cleared instead of looked up; an
                // icon id of 0 shows no drawable.
                if (item.getTitleId() != 0)
                    groupViewHolder.textView.setText(item.getTitleId());
                else
                    groupViewHolder.textView.setText("");
                groupViewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(item.getIconId(), 0, 0, 0);
                break;
            case TYPE_ITEM:
                ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
                itemViewHolder.textView.setText(item.getTitleId());
                itemViewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(item.getIconId(), 0, 0, 0);
                // Stores the item on the view so the click listener, made once per holder, reads
                // the item of whatever row the holder is bound to now.
                itemViewHolder.textView.setTag(R.id.tag_app_menu_item, item);
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return m_menuItems.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Defaults to a plain item; only groups and separators change it.
        int type = TYPE_ITEM;

        AppMenuItem item = m_menuItems.get(position);

        if (item instanceof AppMenuGroup)
        {
            type = TYPE_GROUP;
        }
        else if (item instanceof AppMenuSeparator)
        {
            type = TYPE_SEPARATOR;
        }

        return type;
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder
    {
        TextView textView;

        public GroupViewHolder(View itemView)
        {
            super(itemView);
            textView = (TextView)itemView.findViewById(R.id.text_view);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder
    {
        private TextView textView;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            // The root of the item layout is itself the TextView.
            textView = (TextView)itemView;

            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clicks made before a listener is set are dropped.
                    if (m_listener != null)
                    {
                        m_listener.onAppMenuItemClicked((AppMenuItem)v.getTag(R.id.tag_app_menu_item));
                    }
                }
            });
        }
    }

    private class SeparatorViewHolder extends RecyclerView.ViewHolder
    {
        public SeparatorViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
