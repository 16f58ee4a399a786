// Stand-in for com.facebook.android.SessionEvents, a class of the Facebook SDK's old sample code (never in the SDK
// itself): tells the registered listeners that a logout begins.
package com.facebook.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only logout-begin listeners here, unlike the sample class, which also has auth listeners and
 * a logout-finish event.
 */
public final class SessionEvents {
	private static final List<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

	private SessionEvents() {
	}

	public interface LogoutListener {
		void onLogoutBegin();
	}

	public static synchronized void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void onLogoutBegin() {
		List<LogoutListener> current;
		synchronized (SessionEvents.class) {
			current = new ArrayList<LogoutListener>(logoutListeners);
		}
		for (LogoutListener listener : current) {
			listener.onLogoutBegin();
		}
	}
}
