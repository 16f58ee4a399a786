/*
 * Asks the PackageManager for the running activity's own manifest entry and reads one typed value
 * from its meta-data Bundle. Both getters go through getMetaData, so a failed lookup and an entry
 * without meta-data end in the same default.
 */
package com.sysavan.gemorolib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import roboguice.util.Ln;

/**
 * Reads the &lt;meta-data&gt; entries of an activity's manifest declaration.
 */
public final class ActivityMetaDataUtils {

	private ActivityMetaDataUtils() {
	}

	/**
	 * @return the int value (or resource id) under key, 0 when it is absent
	 */
	public static Integer getInt(Activity activity, String key) {
		Bundle metaData = getMetaData(activity);
		return metaData == null ? 0 : metaData.getInt(key);
	}

	/**
	 * @return the string value under key, null when it is absent
	 */
	public static String getString(Activity activity, String key) {
		Bundle metaData = getMetaData(activity);
		return metaData == null ? null : metaData.getString(key);
	}

	private static Bundle getMetaData(Activity activity) {
		try {
			// Without the GET_META_DATA flag the returned ActivityInfo would carry no metaData
			// Bundle.
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Ln.e(e);
			return null;
		}
	}
}
