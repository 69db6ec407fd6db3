/*
 * Tests the Guides screen. Each row shows a guide's title and its description. Tapping a row loads
 * that guide's HTML file from the module's guides folder into the web view, and the screen title
 * becomes "Guide".
 */
package com.zalneria.poser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest
{
	@Test
	public void theModulesGuidesAreListedAndATapShowsItsHtml() throws Exception
	{
		MainActivity activity = Content.openMain();
		Content.clickDrawerItem(activity, "Guides");

		ListView guides = activity.findViewById(R.id.guides);
		assertEquals(Arrays.asList("Composing a portrait", "Where to place the eyes and where to crop.", "Working with window light",
				"Soft light for portraits from any window."), Content.texts(guides));

		// Each row contributes two texts, so row 1 is the second guide, the one on window light.
		Content.tapRow(guides, 1);
		String url = shadowOf((WebView) activity.findViewById(R.id.guide_web_view)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:") && url.endsWith("/Portrait/guides/lighting.html"));
		assertEquals("Guide", activity.getTitle().toString());
	}
}
