/*
 * Tests the main screen over the Portrait module: the category overview and drawer entries,
 * keeping the screen on, the menu key and back key, the release-notes overlay, the About page, and
 * the developer-only editor address entry. Each test opens the screen with Content.openMain after
 * setting any preferences, because the screen reads them while it is being created.
 */
package com.zalneria.poser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalneria.poser.categories.CategoryDisplayFragment;
import com.zalneria.poser.categories.FavoritesFragment;
import com.zalneria.poser.host.Device;
import com.zalneria.poser.view.HtmlOverlayView;
import com.zalneria.poser.view.IpAddressEntryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	/**
	 * Returns the view of whatever fragment currently fills the main container.
	 */
	private static View fragmentView(MainActivity activity)
	{
		return activity.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	@Test
	public void theMainScreenShowsTheCategoriesAndTheDrawerThatTheMenuKeyToggles() throws Exception
	{
		// Committed before openMain, because the keep-screen-on flag is only checked while the
		// screen is being created.
		PreferenceManager.getDefaultSharedPreferences(Content.application()).edit().putBoolean(PoserApplication.PREF_NO_SLEEP, true).commit();
		MainActivity activity = Content.openMain();

		// Each category is followed by its pose count: nine for Women and four for Men.
		assertEquals(Arrays.asList("Women", "9 poses", "Men", "4 poses", "Favorites", "Guides"), Content.texts(fragmentView(activity)));
		assertEquals(Arrays.asList("Poses for Women", "Poses for Men", "Favorites", "Guides", "Settings", "What's New", "Rate Us", "About"),
				Content.drawerItems(activity));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		assertFalse(activity.isDrawerOpen());
		Content.pressMenuKey(activity);
		assertTrue(activity.isDrawerOpen());
		Content.pressMenuKey(activity);
		assertFalse(activity.isDrawerOpen());
	}

	@Test
	public void backClosesTheDrawerAndReturnsToThePreviousScreenUntilTheActivityFinishes() throws Exception
	{
		MainActivity activity = Content.openMain();
		Content.clickDrawerItem(activity, "Favorites");
		// Opening Favorites replaces the category fragment, which sets up the two back presses
		// below.
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FavoritesFragment);

		// Opens the drawer, so the next back press must both close it and go back.
		Content.pressMenuKey(activity);
		// Both happen on this one press: the drawer closes and the category fragment returns,
		// while the activity keeps running.
		activity.onBackPressed();
		Device.settle();
		assertFalse(activity.isDrawerOpen());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof CategoryDisplayFragment);
		assertFalse(activity.isFinishing());

		// With nothing left to go back to, back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void whatsNewShowsTheReleaseNotesUntilClosed() throws Exception
	{
		// Set before opening, so the notes overlay is shown on start.
		Content.application().setDisplayReleaseNotes(true);
		MainActivity activity = Content.openMain();

		// The overlay sits as the container's second child, above the fragment's own view.
		HtmlOverlayView notes = (HtmlOverlayView) ((android.view.ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(1);
		assertTrue(Content.texts(notes).contains("What's New"));
		String html = shadowOf((WebView) notes.findViewById(R.id.content_view)).getLastLoadDataWithBaseURL().data;
		// The notes contain Portrait's release heading and link to the style sheet of the Styles
		// module.
		assertTrue(html, html.contains("<h2>Portrait 1.0</h2>") && html.contains("Styles/style.css"));

		notes.findViewById(R.id.close_button).performClick();
		assertNull(notes.getParent());
		// Closing removes the overlay and clears the flag, so the notes are not shown again on the
		// next start.
		assertFalse(Content.application().getDisplayReleaseNotes());

		Content.clickDrawerItem(activity, "What's New");
		// The drawer entry brings the notes back even though the flag has been cleared.
		assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(1) instanceof HtmlOverlayView);
	}

	@Test
	public void aboutShowsItsPageWithItsTitle() throws Exception
	{
		MainActivity activity = Content.openMain();
		Content.clickDrawerItem(activity, "About");

		Intent about = shadowOf(activity).getNextStartedActivity();
		// Device.start launches the intent that MainActivity recorded, since under Robolectric
		// nothing starts by itself.
		SupportInfoActivity info = (SupportInfoActivity) Device.start(about);
		Device.settle();
		assertEquals("About Poser", info.getTitle().toString());
		assertTrue(shadowOf((WebView) info.findViewById(R.id.html)).getLastLoadData().data.contains("Pose guides for photographers"));
	}

	@Test
	public void developerModeOfASideloadedInstallOffersTheEditorAddress() throws Exception
	{
		PoserApplication application = Content.application();
		PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean(PoserApplication.PREF_DEVELOPER_MODE, true).commit();
		// With an installer package recorded, developer mode stays off even though the preference
		// is set.
		application.getPackageManager().setInstallerPackageName(application.getPackageName(), "com.android.vending");
		// onCreate is run again so the application re-reads the preference and the installer.
		application.onCreate();
		assertFalse(application.isDeveloperMode());

		// With no installer recorded, the same preference turns developer mode on.
		application.getPackageManager().setInstallerPackageName(application.getPackageName(), null);
		application.onCreate();
		assertTrue(application.isDeveloperMode());

		MainActivity activity = Content.openMain();
		Content.clickDrawerItem(activity, "Module Editor Address");
		// The entry view is the grandparent of its text field.
		IpAddressEntryView entry = (IpAddressEntryView) ((EditText) activity.findViewById(R.id.ip_address_entry)).getParent().getParent();
		((EditText) entry.findViewById(R.id.ip_address_entry)).setText("127.0.0.1");
		// Closing hides the entry, stores the address in the application and commits it to the
		// preference.
		entry.findViewById(R.id.close_button).performClick();

		assertEquals(View.GONE, entry.getVisibility());
		assertEquals("127.0.0.1", application.getModuleEditorIpAddress());
		assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(application).getString(PoserApplication.PREF_MODULE_EDITOR_IP_ADDRESS, null));
	}
}
