// Stand-in for Urban Airship's com.urbanairship.analytics.InstrumentedActivity (old push SDK, not served by any
// registry): an Activity that reports its starts and stops to the push analytics, here to the log.
package com.urbanairship.analytics;

import android.app.Activity;
import android.util.Log;

public class InstrumentedActivity extends Activity {
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("UAAnalytics", "activity started " + getClass().getName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("UAAnalytics", "activity stopped " + getClass().getName());
	}
}
