/*
 * Tests the Favorites screen against the Portrait module. Favorites whose pose no longer exists in
 * the module are left out of the gallery and deleted from the database. The rest keep their saved
 * order, and tapping one opens the pose pager over the favorites alone. With no favorites, a
 * message appears whose link opens the drawer.
 */
package com.zalneria.poser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalneria.poser.favorites.Favorite;
import com.zalneria.poser.favorites.FavoritesDatabase;
import com.zalneria.poser.module.Image;
import com.zalneria.poser.view.ImageGalleryPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest
{
	@Test
	public void favoritesAreListedThoseOfVanishedPosesDeletedAndATapOpensThePose() throws Exception
	{
		FavoritesDatabase favorites = Content.application().getFavoritesDatabase();
		// Saved before the main screen opens, so the Favorites screen finds them when it loads.
		// The second and fourth paths name a category and a pose that Portrait does not contain.
		for (String path : new String[] { "Portrait/Women/Sitting/sitting-2", "Portrait/Women/Gone/sitting-1", "Portrait/Men/Leaning/leaning-1", "Portrait/Men/Leaning/leaning-9" })
			favorites.saveFavorite(new Favorite(path));

		MainActivity activity = Content.openMain();
		Content.clickDrawerItem(activity, "Favorites");

		ImageGalleryPager gallery = activity.findViewById(R.id.thumbnail_pages);
		List<String> shown = new ArrayList<>();
		for (Image image : gallery.getImages())
			shown.add(image.toPathString());
		assertEquals(Arrays.asList("Portrait/Women/Sitting/sitting-2", "Portrait/Men/Leaning/leaning-1"), shown);
		// The database itself now holds two entries, so the vanished favorites were deleted, not
		// just hidden.
		assertEquals(2, favorites.listFavorites().size());
		assertEquals(View.GONE, activity.findViewById(R.id.no_content).getVisibility());

		Content.tapTile(gallery, gallery.getImages().get(1));
		assertEquals("Leaning forward", ((TextView) activity.findViewById(R.id.pose_title)).getText().toString());
		// Two pages means the pose pager covers the shown favorites, not the whole Leaning
		// category.
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.pose_pager)).getAdapter().getCount());
	}

	@Test
	public void withoutFavoritesTheMessageLinkOpensTheDrawer() throws Exception
	{
		MainActivity activity = Content.openMain();
		Content.clickDrawerItem(activity, "Favorites");

		View message = activity.findViewById(R.id.no_content);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertTrue(Content.texts(message).contains(activity.getString(R.string.no_favorites)));
		// Opening the screen from the drawer leaves the drawer closed, so the next assertion shows
		// the link is what opens it.
		assertFalse(activity.isDrawerOpen());

		message.findViewById(R.id.start_browsing_link).performClick();
		assertTrue(activity.isDrawerOpen());
	}
}
