/*
 * Stands in for the device: it launches SelectLanguageActivity, optionally taps a country, then
 * runs the SyncService requests the app queued. sync waits on DownloadThread.DONE before building
 * HomeScreenActivity from the launcher's intent. One service controller serves every call, so
 * repeated starts reach the same running service.
 */
package com.sysavan.mora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sysavan.mora.service.DownloadThread;
import com.sysavan.mora.service.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The phone's part in the tests: starts the app and keeps one SyncService running, as a phone does. */
public final class Phone
{
	public final Application app = RuntimeEnvironment.getApplication();
	public final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private ServiceController<SyncService> sync;
	private int id;

	/** Hands the service what the app started it with and waits until the download is DONE. */
	void sync() throws InterruptedException
	{
		// Drains every intent the app passed to startService. The first one creates the service,
		// and each is delivered through startCommand with a start id that rises by one.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; sync.withIntent(i).startCommand(0, ++id))
			if (sync == null)
				sync = Robolectric.buildService(SyncService.class, i).create();
		// Polls the static DONE flag at most 400 × 50 ms, about 20 s, then idles the main looper
		// so that posted completion work runs.
		for (int n = 0; !DownloadThread.DONE && n < 400; n++)
			Thread.sleep(50);
		ShadowLooper.idleMainLooper();
	}

	/** The launcher, a tap on a country button (0: none), the download: the home screen. */
	public Activity start(int button) throws InterruptedException
	{
		Activity a = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
		// Button 0 taps nothing, so no country is chosen and no download is queued.
		if (button != 0)
			a.findViewById(button).performClick();
		sync();
		// The home screen is built from the intent the launcher started, so it gets whatever
		// extras were set there.
		return Robolectric.buildActivity(HomeScreenActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}
}
