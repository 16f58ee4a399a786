// Stand-in for the Google Maps v1 add-on's com.google.android.maps.MapActivity (not served by any registry):
// the Activity a MapView lives in.
package com.google.android.maps;

import android.app.Activity;

/**
 * A bare Activity here; the add-on's MapActivity manages its MapView's services.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
