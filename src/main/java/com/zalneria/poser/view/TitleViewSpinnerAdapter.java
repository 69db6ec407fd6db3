package com.zalneria.poser.view;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter of the sub-category names shown by the toolbar spinner of the gallery.
 */
public class TitleViewSpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Starts with no items; resource is the layout inflated for each row.
     */
    public TitleViewSpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }
}
