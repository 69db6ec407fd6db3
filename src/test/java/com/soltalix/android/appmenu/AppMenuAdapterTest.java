/*
 * Checks under Robolectric how AppMenuAdapter turns a mix of groups, items and separators into
 * rows, and which rows report clicks. A group's own items are listed right after its header row. A
 * separator gets a row of its own that is not a text view. A group titled with resource 0 still
 * gets a row, with empty text. Only plain item rows reach the click listener.
 */
package com.soltalix.android.appmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.soltalix.android.appfeatures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppMenuAdapterTest
{
	@Test
	public void groupsAreFollowedByTheirItemsSeparatorsHaveARowAndAClickReportsTheItem()
	{
		// A real activity is built only to supply the context that the views are inflated in.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppMenuItem settings = new AppMenuItem(com.zalneria.poser.R.string.menu_settings, com.zalneria.poser.R.drawable.ic_action_menu);
		AppMenuGroup poses = new AppMenuGroup(com.zalneria.poser.R.string.poses_for_women, com.zalneria.poser.R.drawable.ic_launcher)
				.addMenuItem(com.zalneria.poser.R.string.menu_favorites)
				.addMenuItem(com.zalneria.poser.R.string.menu_guide, com.zalneria.poser.R.drawable.ic_launcher);
		// The order given here decides the rows: the group header, its two items, the separator,
		// Settings, then the untitled group.
		AppMenuAdapter adapter = new AppMenuAdapter(Arrays.asList(poses, new AppMenuSeparator(), settings, new AppMenuGroup(0)));
		final List<AppMenuItem> clicked = new ArrayList<>();
		adapter.setOnAppMenuItemClickedListener(clicked::add);

		RecyclerView list = new RecyclerView(activity, null);
		list.setAdapter(adapter);

		// The six rows are the group header, Favorites, Guides, the separator, Settings and the
		// untitled group header.
		assertEquals(6, list.getChildCount());
		TextView group = list.getChildAt(0).findViewById(R.id.text_view);
		assertEquals("Poses for Women", group.getText().toString());
		// An item added with an icon shows it as a left drawable, while Favorites, added without
		// one, has none.
		assertNotNull(group.getCompoundDrawables()[0]);
		assertEquals("Favorites", ((TextView) list.getChildAt(1)).getText().toString());
		assertNull(((TextView) list.getChildAt(1)).getCompoundDrawables()[0]);
		assertEquals("Guides", ((TextView) list.getChildAt(2)).getText().toString());
		// The separator row must not be a text view.
		assertTrue(!(list.getChildAt(3) instanceof TextView));
		assertEquals("Settings", ((TextView) list.getChildAt(4)).getText().toString());
		// A group header wraps its label in a layout, which is why it is looked up by id; resource
		// 0 leaves that label empty.
		assertEquals("", ((TextView) list.getChildAt(5).findViewById(R.id.text_view)).getText().toString());

		// Settings is clicked first, then the group header; only the Settings click should reach
		// the listener.
		list.getChildAt(4).performClick();
		list.getChildAt(0).performClick();
		assertEquals(1, clicked.size());
		assertSame(settings, clicked.get(0));
	}
}
