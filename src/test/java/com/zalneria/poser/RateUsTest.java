/*
 * Tests the rate-us offer. It appears on the third launch of the same version, but only while
 * online. The rate button opens the store page, or the web page when no store app handles the
 * store link. Both the rate and no-thanks buttons close the screen, log an analytics event and
 * stop the offer from showing again.
 */
package com.zalneria.poser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zalneria.poser.host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest
{
	/**
	 * The link the rate button opens through the store app.
	 */
	private static final String STORE_PAGE = "market://details?id=com.zalneria.poser";
	/**
	 * The web link used when nothing handles the store link.
	 */
	private static final String WEB_PAGE = "http://play.google.com/store/apps/details?id=com.zalneria.poser";

	private PoserApplication application;

	/**
	 * Every test starts on Wi-Fi, because the offer is withheld while offline.
	 */
	@Before
	public void online()
	{
		Device.online(ConnectivityManager.TYPE_WIFI);
		application = Content.application();
	}

	/** The application as created on the third launch of this version. */
	private void thirdLaunch()
	{
		// The stored version matches the current one and two launches are recorded, so the
		// onCreate below counts as the third launch.
		PreferenceManager.getDefaultSharedPreferences(application).edit()
				.putInt(PoserApplication.PREF_LAST_APP_VERSION, BuildConfig.VERSION_CODE)
				.putInt(PoserApplication.PREF_APP_LAUNCHES, 2).commit();
		application.onCreate();
	}

	/**
	 * Looks for an analytics send on the "EasyTracker" log tag whose message contains the event
	 * name.
	 */
	private static boolean logged(String event)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
			if (item.msg.startsWith("send") && item.msg.contains(event))
				return true;
		return false;
	}

	@Test
	public void theThirdLaunchOffersRatingAndRateOpensTheStorePage() throws Exception
	{
		// A fresh application does not offer rating before the third launch.
		assertFalse(application.getDisplayRateUsActivity());
		thirdLaunch();
		MainActivity main = Content.openMain();

		Intent offer = shadowOf(main).getNextStartedActivity();
		assertEquals(RateUsActivity.class.getName(), offer.getComponent().getClassName());
		RateUsActivity rateUs = (RateUsActivity) Device.start(offer);
		rateUs.findViewById(R.id.rate_button).performClick();

		// The store page is started for a result, and the offer is marked as shown both in the
		// application and in preferences.
		assertEquals(STORE_PAGE, shadowOf(rateUs).getNextStartedActivityForResult().intent.getDataString());
		assertTrue(rateUs.isFinishing());
		assertTrue(logged("rate_us_pressed"));
		assertFalse(application.getDisplayRateUsActivity());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(application).getBoolean(PoserApplication.PREF_RATE_US_DISPLAYED, false));
	}

	@Test
	public void withoutAStoreAppRateOpensTheWebPage()
	{
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_PAGE));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the web link has a handler. With activity checking on, starting the store link
		// cannot resolve, so the activity falls back to the web page.
		shadowOf(application.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(application).checkActivities(true);

		RateUsActivity rateUs = Robolectric.buildActivity(RateUsActivity.class).setup().get();
		rateUs.findViewById(R.id.rate_button).performClick();

		assertEquals(WEB_PAGE, shadowOf(rateUs).getNextStartedActivity().getDataString());
	}

	@Test
	public void noThanksAlsoMarksItShownAndOfflineItIsNotOffered()
	{
		thirdLaunch();
		// Offline the offer is withheld even on the third launch, and it returns once Wi-Fi is
		// back.
		Device.online(-1);
		assertFalse(application.getDisplayRateUsActivity());
		Device.online(ConnectivityManager.TYPE_WIFI);
		assertTrue(application.getDisplayRateUsActivity());

		RateUsActivity rateUs = Robolectric.buildActivity(RateUsActivity.class).setup().get();
		// No thanks ends the offer the same way the rate button does.
		rateUs.findViewById(R.id.no_thanks_text).performClick();

		assertTrue(rateUs.isFinishing());
		assertTrue(logged("no_thanks_pressed"));
		assertFalse(application.getDisplayRateUsActivity());
	}
}
