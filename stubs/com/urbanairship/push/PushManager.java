// Stand-in for Urban Airship's com.urbanairship.push.PushManager (old push SDK, not served by any registry):
// turns push on or off in the stored push preferences.
package com.urbanairship.push;

public class PushManager {
	private static final PushManager SHARED = new PushManager();
	private final PushPreferences preferences = new PushPreferences();

	private PushManager() {
	}

	public static PushManager shared() {
		return SHARED;
	}

	public PushPreferences getPreferences() {
		return preferences;
	}

	public static void enablePush() {
		SHARED.preferences.setPushEnabled(true);
	}

	public static void disablePush() {
		SHARED.preferences.setPushEnabled(false);
	}
}
