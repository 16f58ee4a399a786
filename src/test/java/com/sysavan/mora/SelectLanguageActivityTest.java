/*
 * Checks the start after a stored fr-BE choice. SelectLanguageActivity finishes at once and stores
 * APP_VERSION 1. It then starts a service whose FORCE_START_DOWNLOAD extra is true only on the
 * first launch, when no version was stored, and stays false with version 1 or 2.
 */
package com.sysavan.mora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.sysavan.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The later start, which skips the country and language choice (isVersionNew); the first choice is in SyncServiceTest. */
@RunWith(HostRunner.class)
public class SelectLanguageActivityTest
{
	private final Phone phone = new Phone();

	/**
	 * Runs the activity's full setup, then checks the forced flag on the next service started on
	 * phone.app.
	 */
	private Activity launch(boolean forced)
	{
		Activity a = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
		assertEquals(forced, shadowOf(phone.app).peekNextStartedService().getBooleanExtra("FORCE_START_DOWNLOAD", false));
		return a;
	}

	@Test
	public void laterStartGoesHomeInTheStoredLanguageAndForcesOnlyAfterAnUpdate() throws Exception
	{
		phone.prefs.edit().putString("KEY_LANGUAGE_CODE", "fr").putString("KEY_COUNTRY_CODE", "BE").commit();
		Activity a = launch(true);
		assertTrue(a.isFinishing());
		assertEquals(1, phone.prefs.getInt("APP_VERSION", 0));
		phone.sync();
		a = launch(false);
		// Opens HomeScreenActivity from the intent the activity started; the French order label
		// shows the stored language is applied.
		Activity home = Robolectric.buildActivity(HomeScreenActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Commander", ((TextView) home.findViewById(R.id.btnHomeOrder)).getText().toString());
		phone.prefs.edit().putInt("APP_VERSION", 2).commit();
		launch(false);
	}
}
