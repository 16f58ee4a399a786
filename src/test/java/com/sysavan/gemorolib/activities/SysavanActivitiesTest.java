/*
 * Starts each subclassed base activity variant under Robolectric. For each one it checks that
 * setup opens an analytics session and a timed event named after the screen, and that stopping
 * closes both. It also shows, re-themes, updates and dismisses the please-wait dialog. All
 * analytics state lives in FlurryAgent's static collections, so the @Before method empties them
 * and writes a key into the app's metadata before each test. The second test removes the
 * debuggable flag or the key and checks that no variant records anything.
 */
package com.sysavan.gemorolib.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.sysavan.gemorolib.activities.base.SysavanBaseActivity;
import com.sysavan.gemorolib.dialogs.ProgressFragmentDialog;
import com.sysavan.gemorolib.flurry.FlurryConfig;
import com.sysavan.gemorolib.flurry.FlurryException;
import com.sysavan.host.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Each base activity variant as a caller subclasses it. */
@RunWith(HostRunner.class)
public class SysavanActivitiesTest {
	/**
	 * Each screen name becomes the timed event key looked up in the assertions; the getPreferences
	 * overrides return null, so these variants carry no preferences.
	 */
	public static class Plain extends SysavanActivity {
		public String getScreenName() { return "Plain"; }
	}
	public static class Fragment extends SysavanFragmentActivity {
		public String getScreenName() { return "Fragment"; }
		public SharedPreferences getPreferences() { return null; }
	}
	public static class Sherlock extends SysavanSherlockActivity {
		public String getScreenName() { return "Sherlock"; }
		public SharedPreferences getPreferences() { return null; }
	}
	public static class SherlockFragment extends SysavanSherlockFragmentActivity {
		public String getScreenName() { return "SherlockFragment"; }
		public SharedPreferences getPreferences() { return null; }
	}
	public static class Map extends SysavanMapActivity {
		public String getScreenName() { return "Map"; }
		public SharedPreferences getPreferences() { return null; }
		protected boolean isRouteDisplayed() { return false; }
	}
	public static class SherlockMap extends SysavanSherlockMapActivity {
		public String getScreenName() { return "SherlockMap"; }
		public SharedPreferences getPreferences() { return null; }
		protected boolean isRouteDisplayed() { return false; }
	}

	/** The variants, and whether showPleaseWaitDialog() gives a cancelable dialog. */
	static final Object[][] VARIANTS = { { Plain.class, true }, { Fragment.class, false }, { Sherlock.class, true },
			{ SherlockFragment.class, false }, { Map.class, false }, { SherlockMap.class, true } };

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the package manager's own mutable record of the app, so metaData set or cleared here
	 * is what the activities see when they are built.
	 */
	final ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;

	@Before
	public void flurryKey() {
		// The static collections outlive each test instance and every variant adds to them, so
		// they must start empty.
		FlurryAgent.activeSessions.clear();
		FlurryAgent.events.clear();
		// A new Bundle is needed each time because the second test leaves metaData null.
		info.metaData = new Bundle();
		info.metaData.putString("FLURRY_KEY", "KEY");
	}

	@SuppressWarnings("unchecked")
	ActivityController<Activity> start(Object[] variant) {
		// setup() runs the whole create-to-resume sequence, so the session and timed event already
		// exist when this returns; the cast is unchecked because VARIANTS holds plain Objects.
		return Robolectric.buildActivity((Class<Activity>) variant[0]).setup();
	}

	@Test
	public void eachVariantTracksItsScreenAndShowsUpdatesAndDismissesThePleaseWaitDialog() {
		for (Object[] v : VARIANTS) {
			ActivityController<Activity> c = start(v);
			SysavanBaseActivity a = (SysavanBaseActivity) c.get();
			String name = a.getScreenName();
			// The screen name is used as each assertion's message so a failure names its variant.
			assertTrue(name, FlurryAgent.activeSessions.contains(a) && FlurryAgent.timedEvents.containsKey(name));

			a.showPleaseWaitDialog();
			// Running the main looper first lets anything the show call posted take effect before
			// the latest dialog is fetched.
			ShadowLooper.idleMainLooper();
			ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(name, d.isShowing());
			// v[1] is a boxed Boolean compared with the boxed result, so Plain, Sherlock and
			// SherlockMap must give cancelable dialogs and the other three must not.
			assertEquals(name, v[1], shadowOf(d).isCancelable());
			// Only the SherlockFragment variant passes this instanceof check; its dialog must also
			// be held as a fragment under the tag progressDialog.
			if (a instanceof SysavanSherlockFragmentActivity)
				assertTrue(((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("progressDialog") instanceof ProgressFragmentDialog);
			a.updatePleaseWaitDialogMessage("Bijna klaar");
			assertEquals(name, "Bijna klaar", shadowOf(d).getMessage());
			a.dismissPleaseWaitDialog();
			ShadowLooper.idleMainLooper();
			assertFalse(name, d.isShowing());

			// The themed form takes its theme; a second call closes the first dialog, even one not shown yet.
			a.showPleaseWaitDialog(android.R.style.Theme_Holo_Dialog);
			a.showPleaseWaitDialog(android.R.style.Theme_Holo_Dialog);
			ShadowLooper.idleMainLooper();
			d = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertEquals(name, android.R.style.Theme_Holo_Dialog, (int) ReflectionHelpers.callInstanceMethod(d.getContext(), "getThemeResId"));
			a.dismissPleaseWaitDialog();
			ShadowLooper.idleMainLooper();
			// This walks every dialog shown in the whole run, including earlier variants' dialogs,
			// so none may be left open.
			for (Dialog shown : ShadowDialog.getShownDialogs())
				assertFalse(name, shown.isShowing());

			// Pausing before stopping follows the real lifecycle order; the session and timed
			// event must be gone only after stop.
			c.pause().stop();
			assertFalse(name, FlurryAgent.activeSessions.contains(a) || FlurryAgent.timedEvents.containsKey(name));
			assertTrue(name, FlurryAgent.endedTimedEvents.containsKey(name));
		}
	}

	/**
	 * The expected exception must come from getKey at the end; an assertion failure earlier would
	 * raise a different exception and fail the test.
	 */
	@Test(expected = FlurryException.class)
	public void noAnalyticsInADebuggableAppOrWithoutTheKey() throws FlurryException {
		// Debuggable is set while the key from @Before is still present, so the flag alone must
		// keep every variant from starting analytics.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		for (Object[] v : VARIANTS)
			start(v);
		app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		// Without metaData there is no key, which also keeps analytics off and makes getKey throw.
		info.metaData = null;
		for (Object[] v : VARIANTS)
			start(v);
		assertTrue(FlurryAgent.activeSessions.isEmpty() && FlurryAgent.events.isEmpty());
		FlurryConfig.getKey(app);
	}
}
