/*
 * Tests the startup screen. On first launch it installs the bundled Styles module, then reports
 * waiting for content, a Wi-Fi requirement, a lost connection or an install error. Once content is
 * present it goes straight on to the main screen. Every test runs with its own update server,
 * started before and closed after it. Statuses are read from the message text once launch has let
 * pending work settle.
 */
package com.zalneria.poser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.zalneria.poser.host.Device;
import com.zalneria.poser.host.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.File;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest
{
	/**
	 * Started before each test and closed after it, so no server state carries over between tests.
	 */
	private UpdateServer server;

	@Before
	public void serve() throws Exception
	{
		server = new UpdateServer(UpdateServer.FOLDER);
	}

	@After
	public void stop()
	{
		server.close();
	}

	/**
	 * Builds the activity through its full start and lets its background work settle before
	 * returning.
	 */
	private StartupActivity launch()
	{
		StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Device.settle();
		return activity;
	}

	private static String status(StartupActivity activity)
	{
		return ((TextView) activity.findViewById(R.id.message_text)).getText().toString();
	}

	@Test
	public void firstLaunchInstallsTheBundledStylesAndWaitsForTheContent()
	{
		Device.online(ConnectivityManager.TYPE_WIFI);
		StartupActivity activity = launch();

		PoserApplication application = Content.application();
		assertTrue(application.getModuleManager().isModuleLoaded("Styles"));
		// Styles comes from the app's own assets, and its style sheet is unpacked into the files
		// directory.
		assertTrue(new File(application.getFilesDir(), "Styles/style.css").isFile());
		assertEquals(activity.getString(R.string.module_content_loading), status(activity));
		// The button for allowing mobile data stays hidden while content is loading normally.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.open_settings).getVisibility());
	}

	@Test
	public void wifiOnlyOnAMeteredNetworkAsksForWifiUntilTheDialogAllowsMobileData()
	{
		// A mobile connection together with the default Wi-Fi-only setting leads to the Wi-Fi
		// message.
		Device.online(ConnectivityManager.TYPE_MOBILE);
		StartupActivity activity = launch();

		assertEquals(activity.getString(R.string.wifi_update_required), status(activity));
		View allow = activity.findViewById(R.id.open_settings);
		assertEquals(View.VISIBLE, allow.getVisibility());

		allow.performClick();
		// Confirming the dialog turns Wi-Fi-only off and the update goes on over mobile data.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.settle();

		assertFalse(Content.application().isWifiOnly());
		assertEquals(activity.getString(R.string.module_content_loading), status(activity));
	}

	@Test
	public void offlineShowsTheNetworkIsDisconnected()
	{
		Device.online(-1);
		// Wi-Fi-only is switched off so the test depends only on the missing connection.
		Content.application().setWifiOnly(false);
		StartupActivity activity = launch();

		assertEquals(activity.getString(R.string.network_disconnected), status(activity));
	}

	/** An asset manager without the bundled Styles.zip. */
	@Implements(AssetManager.class)
	public static class MissingStyles extends ShadowArscAssetManager14
	{
		/**
		 * Fails to open only "Styles.zip" and passes every other asset to the normal asset lookup,
		 * so just the bundled install fails.
		 */
		@Implementation
		protected static long nativeOpenAsset(long pointer, String fileName, int accessMode) throws FileNotFoundException
		{
			if ("Styles.zip".equals(fileName))
				throw new FileNotFoundException(fileName);
			return ShadowArscAssetManager10.nativeOpenAsset(pointer, fileName, accessMode);
		}
	}

	/**
	 * Runs with the asset manager above, so installing Styles fails.
	 */
	@Test
	@Config(shadows = MissingStyles.class)
	public void aFailedInstallShowsTheInstallError()
	{
		StartupActivity activity = launch();

		assertEquals(activity.getString(R.string.module_install_error), status(activity));
	}

	@Test
	public void contentPresentOpensTheMainScreen() throws Exception
	{
		// With Portrait already installed, startup goes straight to the main screen.
		Content.installPortrait();
		StartupActivity activity = launch();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The release notes are not shown when the content is already present.
		assertFalse(Content.application().getDisplayReleaseNotes());
	}

	/**
	 * The settings entry in the options menu is handled and starts the settings screen.
	 */
	@Test
	public void theOptionsMenuOpensTheSettings()
	{
		StartupActivity activity = launch();

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
