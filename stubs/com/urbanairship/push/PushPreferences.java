// Stand-in for Urban Airship's com.urbanairship.push.PushPreferences (old push SDK, not served by any registry):
// the push, sound, vibrate and quiet-time settings, kept in the application's SharedPreferences.
package com.urbanairship.push;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class PushPreferences {
	private static final String FILE = "com.urbanairship.push";
	private static final String PUSH = "push_enabled";
	private static final String SOUND = "sound_enabled";
	private static final String VIBRATE = "vibrate_enabled";
	private static final String QUIET = "quiet_time_enabled";
	private static final String QUIET_START = "quiet_time_start";
	private static final String QUIET_END = "quiet_time_end";

	PushPreferences() {
	}

	/** Looked up on each use: the preferences may be made before any activity, and outlive an application. */
	private static SharedPreferences store() {
		return ActivityThread.currentApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public boolean isPushEnabled() {
		return store().getBoolean(PUSH, true);
	}

	void setPushEnabled(boolean enabled) {
		store().edit().putBoolean(PUSH, enabled).commit();
	}

	public boolean isSoundEnabled() {
		return store().getBoolean(SOUND, true);
	}

	public void setSoundEnabled(boolean enabled) {
		store().edit().putBoolean(SOUND, enabled).commit();
	}

	public boolean isVibrateEnabled() {
		return store().getBoolean(VIBRATE, true);
	}

	public void setVibrateEnabled(boolean enabled) {
		store().edit().putBoolean(VIBRATE, enabled).commit();
	}

	public boolean isQuietTimeEnabled() {
		return store().getBoolean(QUIET, false);
	}

	public void setQuietTimeEnabled(boolean enabled) {
		store().edit().putBoolean(QUIET, enabled).commit();
	}

	/** {start, end}, or null while none was set. */
	public Date[] getQuietTimeInterval() {
		SharedPreferences prefs = store();
		if (!prefs.contains(QUIET_START) || !prefs.contains(QUIET_END)) {
			return null;
		}
		return new Date[] { new Date(prefs.getLong(QUIET_START, 0)), new Date(prefs.getLong(QUIET_END, 0)) };
	}

	public void setQuietTimeInterval(Date start, Date end) {
		store().edit().putLong(QUIET_START, start.getTime()).putLong(QUIET_END, end.getTime()).commit();
	}
}
