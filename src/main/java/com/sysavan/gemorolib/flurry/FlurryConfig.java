package com.sysavan.gemorolib.flurry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import roboguice.util.Ln;

/**
 * Configuration object holding the Flurry configuration items.
 * 
 */
public final class FlurryConfig {

    /** Disabled constructor. */
    private FlurryConfig() {

    }

    /**
     * Returns the Flurry access key. 
     * 
     * @param context The current context
     * @return The Flurry key.
     * @throws FlurryException If the key can't be found.
     */
    public static String getKey(final Context context) throws FlurryException {
    	// Starts empty, so a missing meta-data bundle and a failed lookup both end in the
    	// exception below.
    	String flurry = "";
    	try {
    		final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		if (appInfo != null && appInfo.metaData != null) {
    			// getString returns null when the key is absent, which the check below also
    			// rejects.
    			flurry = appInfo.metaData.getString("FLURRY_KEY");
    		}
    	} catch (final PackageManager.NameNotFoundException e) {
    		// The lookup failure is only logged. The empty key then triggers the FlurryException.
    		Ln.e(e);
    	}
    	
    	if (flurry == null || flurry.length() == 0) {
    		throw new FlurryException("You must specify the FLURRY_KEY in AndroidManifest.xml like: <meta-data android:name=\"FLURRY_KEY\" android:value=\"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\"/>");
    	}
    	return flurry;
    }
}
