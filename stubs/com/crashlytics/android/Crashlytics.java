// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (crash reporting; not served by any registry).
// start() installs an uncaught-exception handler that logs each crash, then hands it on.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {
	private static boolean started;

	private Crashlytics() {
	}

	/**
	 * Only logs crashes locally here, unlike Crashlytics, which reports them to its servers.
	 */
	public static synchronized void start(Context context) {
		if (started) {
			return;
		}
		started = true;
		final String app = context.getPackageName();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable error) {
				Log.e("Crashlytics", "crash in " + app + " on " + thread.getName(), error);
				if (previous != null) {
					previous.uncaughtException(thread, error);
				}
			}
		});
	}
}
