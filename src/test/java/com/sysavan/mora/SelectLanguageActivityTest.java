package com.sysavan.mora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.sysavan.host.HostRunner;
import com.sysavan.mora.adapters.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Job 1: the country and language choice, and the later start that skips it (isVersionNew). */
@RunWith(HostRunner.class)
public class SelectLanguageActivityTest
{
	private final Phone phone = new Phone();

	private Activity launch(boolean forced)
	{
		Activity a = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
		assertEquals(forced, shadowOf(phone.app).peekNextStartedService().getBooleanExtra("FORCE_START_DOWNLOAD", false));
		return a;
	}

	private static String order(Activity home)
	{
		return ((TextView) home.findViewById(R.id.btnHomeOrder)).getText().toString();
	}

	@Test
	public void belgiqueIsStoredShowsFrenchAndGetsTheFrBeFeed() throws Exception
	{
		Activity home = phone.start(R.id.btnBelgique);
		assertEquals("fr BE", phone.prefs.getString("KEY_LANGUAGE_CODE", "") + " " + phone.prefs.getString("KEY_COUNTRY_CODE", ""));
		assertEquals("Commander", order(home));
		DbAdapter db = new DbAdapter(phone.app).open();
		assertEquals("Frites Fricadelle", db.getProductById(1).Description + " " + db.getProductDescription("101"));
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
		assertEquals("Commander", order(Robolectric.buildActivity(HomeScreenActivity.class, shadowOf(a).getNextStartedActivity()).setup().get()));
		phone.prefs.edit().putInt("APP_VERSION", 2).commit();
		launch(false);
	}
}
