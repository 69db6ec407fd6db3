package com.zalneria.poser.host;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalneria.poser.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: launches the app as a user would, with the device online over Wi-Fi, and
 * prints each screen it reaches with the text that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PoserStart
{
	@Test
	public void start() throws Exception
	{
		try (UpdateServer server = new UpdateServer(UpdateServer.FOLDER))
		{
			Device.online(ConnectivityManager.TYPE_WIFI);
			Device.storageMounted();
			Device.trapExit();

			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Device.follow(Robolectric.buildActivity(StartupActivity.class, launch).setup().get(), PoserStart::print);
		}
	}

	private static void print(Activity activity)
	{
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view)
	{
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("   " + ((TextView) view).getText());
		if (view instanceof WebView)
		{
			ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
			if (data != null)
				System.out.println("   " + data.data.replaceAll("<head>.*</head>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
