/*
 * A checkable tag for one Category. It inflates its layout into itself, shows the category title
 * with a check mark drawable, and starts checked. isChecked and toggle delegate to the inner
 * CheckedTextView, and the category given at construction never changes.
 */
package com.zalneria.poser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.zalneria.poser.R;
import com.zalneria.poser.module.Category;

public class CategoryTagView extends FrameLayout {

    public CategoryTagView(Context context, Category category) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.category_tag_view, this);

        this.textView = (CheckedTextView) findViewById(R.id.checked_text_view);
        this.category = category;

        textView.setCheckMarkDrawable(R.drawable.check_bg);
        textView.setText(category.getTitle());
        textView.setChecked(true);
    }

    public Category getCategory() {
        return category;
    }

    public boolean isChecked() {
        return textView.isChecked();
    }

    public void toggle() {
        textView.toggle();
    }

    private CheckedTextView textView;
    private final Category category;

}
