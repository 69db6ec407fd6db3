/*
 * Shows a bundled HTML page, named by the intent's data string, in a WebView; the page is read by
 * a background task and loaded when it finishes. Known page names also set the window title, and
 * the analytics hook records a screen view keyed by class name and page name.
 */
package com.zalneria.poser;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zalneria.poser.util.LoadHtmlAssetTask;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class SupportInfoActivity extends Activity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_about);
        
        String data = getIntent().getDataString();

        final WebView html = (WebView) findViewById(R.id.html);
        
        String title = null;

        // Any other page name keeps the activity's default title.
        if("attributions.html".equals(data)) {
        	title = "Legal";
        }
        else if ("terms.html".equals(data)) {
        	title = getString(R.string.terms_of_use_title);
        }
        else if ("about.html".equals(data)) {
        	title = getString(R.string.about_activity_title);
        }
        
        if (title != null) {
        	setTitle(title);
        }
        
        LoadHtmlAssetTask task = new LoadHtmlAssetTask(getApplicationContext(), data) {
			@Override
			protected void onPostExecute(String result) {
				// Null encoding leaves the WebView to use its default when decoding the data.
				html.loadData(result, "text/html", null);
			}      	
        };
        
        task.execute();
    }

	protected void doAnalyticsTracking(EasyTracker tracker, TrackingLifecycleEvent lifecycleEvent) {
		// The screen name joins class name and page, for example
		// "...SupportInfoActivity#terms.html".
		tracker.set("&cd", getClass().getName() + "#" + getIntent().getDataString());
		tracker.send(MapBuilder.createAppView().build());
	}
}
