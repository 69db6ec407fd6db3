/*
 * Tests the category gallery. The women's poses are split into one page per sub-category, and the
 * toolbar spinner lists those sub-categories in page order; choosing one moves the pager to its
 * page. A category with no poses shows the no-content message.
 */
package com.zalneria.poser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;

import com.zalneria.poser.module.Category;
import com.zalneria.poser.module.Module;
import com.zalneria.poser.view.ImageGalleryPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
	@Test
	public void theCategoryPosesArePagedAndTheSpinnerJumpsToASubCategory() throws Exception
	{
		MainActivity activity = Content.openMain();
		Content.clickDrawerItem(activity, "Poses for Women");

		ImageGalleryPager pager = activity.findViewById(R.id.thumbnail_pages);
		// Nine poses in all, split over two pages: one for Standing and one for Sitting.
		assertEquals(9, pager.getImages().size());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());

		Spinner spinner = (Spinner) shadowOf(activity).getOptionsMenu().findItem(R.id.spinner).getActionView();
		assertEquals("Standing", spinner.getAdapter().getItem(0));
		assertEquals("Sitting", spinner.getAdapter().getItem(1));
		// Index 1 in the spinner, Sitting, is the second page, so the pager jumps to page 1.
		spinner.setSelection(1);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void anEmptyCategoryShowsTheNoContentMessage() throws Exception
	{
		// Portrait is installed first, so openMain finds the content already present and does not
		// import it again, and the added empty category stays in place.
		Module portrait = Content.installPortrait().getModuleManager().loadModule("Portrait");
		Category empty = new Category("Couples");
		empty.setTitle("Poses for Couples");
		portrait.addSubCategory(empty);

		MainActivity activity = Content.openMain();
		Content.clickDrawerItem(activity, "Poses for Couples");

		View message = activity.findViewById(R.id.no_content);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertTrue(Content.texts(message).contains(activity.getString(R.string.no_gallery_content)));
	}
}
