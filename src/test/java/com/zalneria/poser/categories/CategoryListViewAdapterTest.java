/*
 * Builds the category list adapter over the installed Portrait module's top-level categories and
 * renders one row into a FrameLayout parent, checking its title, pose-count text and image.
 */
package com.zalneria.poser.categories;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneria.poser.Content;
import com.zalneria.poser.PoserApplication;
import com.zalneria.poser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryListViewAdapterTest
{
	@Test
	public void eachRowShowsTheCategoryImageTitleAndPoseCount() throws Exception
	{
		PoserApplication application = Content.installPortrait();
		CategoryListViewAdapter adapter = new CategoryListViewAdapter(application, application.getModuleManager().listTopLevelCategories());

		FrameLayout parent = new FrameLayout(application);
		// Portrait has two top-level categories; position 1, the second, is expected to be Men
		// with four poses.
		assertEquals(2, adapter.getCount());
		android.view.View row = adapter.getView(1, null, parent);
		assertEquals("Men", ((TextView) row.findViewById(R.id.category_title)).getText().toString());
		assertEquals("4 poses", ((TextView) row.findViewById(R.id.category_extra_info)).getText().toString());
		// The row's image is expected to be a bitmap exactly as wide as the screen in pixels.
		BitmapDrawable image = (BitmapDrawable) ((ImageView) row.findViewById(R.id.category_image)).getDrawable();
		assertEquals(application.getResources().getDisplayMetrics().widthPixels, image.getBitmap().getWidth());
	}
}
