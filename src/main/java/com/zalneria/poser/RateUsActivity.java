/*
 * Shows a rate-us prompt with a rate button and a "no thanks" link. Each one sends an analytics
 * event and closes the screen. Closing through finish marks the prompt as shown in
 * PoserApplication, so getDisplayRateUsActivity stops offering it.
 */
package com.zalneria.poser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class RateUsActivity extends Activity {
	
	private final String TRACKER_ACTION = "rate_us_action";
	private final String TRACKER_EVENT = "button_press";
	private final String TRACKER_RATE_BUTTON_PRESS = "rate_us_pressed";
	private final String TRACKER_NO_THANKS_BUTTON_PRESS = "no_thanks_pressed";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_us);
		
		Button rateUsButton = (Button)findViewById(R.id.rate_button);
		rateUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rateUsButtonClicked();
			}
		});

		TextView noThanksText = (TextView)findViewById(R.id.no_thanks_text);
		noThanksText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noThanksClicked();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}
	
	private void rateUsButtonClicked() {
		// Opens the store listing before logging and closing.
		PoserApplication.getApplication(this).openRateUsActivity(this);
		EasyTracker.getInstance(this).send(
				MapBuilder.createEvent(TRACKER_ACTION, TRACKER_EVENT, TRACKER_RATE_BUTTON_PRESS, null).build());
		finish();
	}
	
	private void noThanksClicked() {
		EasyTracker.getInstance(this).send(
				MapBuilder.createEvent(TRACKER_ACTION, TRACKER_EVENT, TRACKER_NO_THANKS_BUTTON_PRESS, null).build());
		
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		PoserApplication.getApplication(this).setRateUsDisplayed(true);
	}
}
