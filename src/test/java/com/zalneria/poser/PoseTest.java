/*
 * Tests the pose screen reached by tapping the first women's pose. It covers the title and
 * description, the arrows that move through the category's nine poses, tapping the image to show
 * and hide the overlay, the read-more guide panel, and the favorite toggle. Each test opens the
 * pose through openFirstWomensPose first, since the helpers read from the activity field it sets.
 */
package com.zalneria.poser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalneria.poser.favorites.FavoritesDatabase;
import com.zalneria.poser.view.ImageGalleryPager;
import com.zalneria.poser.view.PosePager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoseTest
{
	/**
	 * Set by openFirstWomensPose and used by the text and visibility helpers.
	 */
	private MainActivity activity;

	/**
	 * Opens the women's gallery and taps its first tile, Standing's standing-1.
	 */
	private void openFirstWomensPose() throws Exception
	{
		activity = Content.openMain();
		Content.clickDrawerItem(activity, "Poses for Women");
		ImageGalleryPager gallery = activity.findViewById(R.id.thumbnail_pages);
		Content.tapTile(gallery, gallery.getImages().get(0));
	}

	private String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id)
	{
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void thePoseShowsItsTitleAndDescriptionAndTheArrowsMoveBetweenPoses() throws Exception
	{
		openFirstWomensPose();
		// The pose fragment is tagged with the pose path, and its argument bundle must carry no
		// file descriptors.
		assertFalse(activity.getFragmentManager().findFragmentByTag("Portrait/Women/Standing/standing-1").getArguments().hasFileDescriptors());

		assertEquals("Weight on the back foot", text(R.id.pose_title));
		assertEquals("A relaxed standing pose.", text(R.id.pose_information));
		// The activity title shows the sub-category, not the pose.
		assertEquals("Standing", activity.getTitle().toString());
		// Read more appears for this pose, and the left arrow is hidden because this is the first
		// pose.
		assertEquals(View.VISIBLE, visibility(R.id.read_more_button));
		assertEquals(View.INVISIBLE, visibility(R.id.left_arrow_button));
		assertEquals(View.VISIBLE, visibility(R.id.right_arrow_button));

		activity.findViewById(R.id.right_arrow_button).performClick();
		assertEquals("Hand on the hip", text(R.id.pose_title));
		// The second pose has no read-more button.
		assertEquals(View.INVISIBLE, visibility(R.id.read_more_button));
		assertEquals(View.VISIBLE, visibility(R.id.left_arrow_button));

		// After the first move to index 1, these seven more moves reach index 8, the last of the
		// nine poses, where the right arrow hides.
		for (int i = 2; i < 9; i++)
			activity.findViewById(R.id.right_arrow_button).performClick();
		assertEquals("On the steps", text(R.id.pose_title));
		assertEquals(View.INVISIBLE, visibility(R.id.right_arrow_button));

		activity.findViewById(R.id.left_arrow_button).performClick();
		assertEquals("Chin on the hand", text(R.id.pose_title));
	}

	@Test
	public void aTapTogglesTheOverlayAndReadMoreOpensTheGuidePanel() throws Exception
	{
		openFirstWomensPose();
		PosePager pager = activity.findViewById(R.id.pose_pager);
		// The pose pager tags each page with its position, so tag 0 is the first pose's page.
		View image = pager.findViewWithTag(0).findViewById(R.id.image);

		// The first tap hides the overlay and shows the plus button, and a second tap brings the
		// overlay back.
		image.performClick();
		assertEquals(View.INVISIBLE, visibility(R.id.pose_overlay));
		assertEquals(View.VISIBLE, visibility(R.id.plus_button));
		image.performClick();
		assertEquals(View.VISIBLE, visibility(R.id.pose_overlay));

		activity.findViewById(R.id.read_more_button).performClick();
		// The guide panel slides in, so its animation must finish before its visibility is
		// checked.
		Content.animate();
		View guide = activity.findViewById(R.id.pose_guide_view);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// While the guide is open the overlay stays hidden, and the guide's HTML contains the
		// pose's guide text.
		assertEquals(View.INVISIBLE, visibility(R.id.pose_overlay));
		assertTrue(shadowOf((WebView) guide.findViewById(R.id.guide_content)).getLastLoadDataWithBaseURL().data.contains("back foot"));

		guide.findViewById(R.id.close_button).performClick();
		// Closing slides the panel out; after it the overlay is visible again.
		Content.animate();
		assertEquals(View.INVISIBLE, guide.getVisibility());
		assertEquals(View.VISIBLE, visibility(R.id.pose_overlay));
	}

	@Test
	public void theFavoriteToggleStoresAndRemovesTheFavorite() throws Exception
	{
		openFirstWomensPose();
		FavoritesDatabase favorites = Content.application().getFavoritesDatabase();
		// The favorite is stored under the pose's path.
		String path = "Portrait/Women/Standing/standing-1";

		// The first tap saves a favorite and the second removes it.
		activity.findViewById(R.id.favorite).performClick();
		assertNotNull(favorites.getFavorite(path));
		activity.findViewById(R.id.favorite).performClick();
		assertNull(favorites.getFavorite(path));
	}
}
