// Stand-in for Urban Airship's com.urbanairship.analytics.InstrumentedActivity (old push SDK, not served by any
// registry): an Activity that reports its starts and stops to the push analytics, here a count of visible ones.
package com.urbanairship.analytics;

import android.app.Activity;
import android.util.Log;

public class InstrumentedActivity extends Activity {
	/** Instrumented activities started and not yet stopped. */
	public static int startedActivities;

	@Override
	protected void onStart() {
		super.onStart();
		startedActivities++;
		Log.d("UAAnalytics", "activity started " + getClass().getName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		startedActivities--;
		Log.d("UAAnalytics", "activity stopped " + getClass().getName());
	}
}
