package com.sysavan.mora;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.sysavan.mora.service.DownloadThread;
import com.sysavan.mora.service.SyncService;

import java.util.Locale;

/**
 * Entry screen. If a language and country are already stored, it starts SyncService and goes
 * straight to the home screen. Otherwise it waits for one of three country/language buttons.
 */
public class SelectLanguageActivity extends Activity
{
	private SharedPreferences	mSharedPref	= null;

	// Locale chosen by the user.
	private Locale				mLocale		= null;

	// Locale languages and countries.
	public static final String	LANG_FRENCH				= "fr";
	public static final String	LANG_DUTCH				= "nl";
	public static final String	COUNTRY_NEDERLAND		= "NL";
	public static final String	COUNTRY_BELGIUM			= "BE";

	// Settings parameters.
	public static final String	APP_VERSION				= "APP_VERSION";
	public static final String	KEY_LANGUAGE_CODE		= "KEY_LANGUAGE_CODE";
	public static final String	KEY_COUNTRY_CODE		= "KEY_COUNTRY_CODE";
	public static final String	STARTED_BY_MENU			= "STARTED_BY_MENU";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.select_language);

		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// DONE is reset before the service starts, so ProductSearchActivity waits for this run's
		// download instead of an earlier one.
		Intent i = new Intent(getBaseContext(), SyncService.class);
		// Reset the download flag.
		DownloadThread.DONE = false;
		// Check if the version is a new one.
		if (isVersionNew())
			i.putExtra("FORCE_START_DOWNLOAD", true);
		// Language already set: start the service and go to the home screen.
		if (isLanguageSet())
		{
			// finish() does not end onCreate. The buttons below are still wired even when this
			// branch runs. The stored locale is applied again, without a forced download.
			changeConfiguration(false);
			ComponentName c = startService(i);
			if (c == null)
			{
				Log.e("MORA_SERVICE", "Service not started!");
			}
			Intent homeIntent = new Intent(getBaseContext(), HomeScreenActivity.class);

			startActivity(homeIntent);
			finish();
		}

		findViewById(R.id.btnNederland).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The buttons store nl/NL, nl/BE and fr/BE.
				SharedPreferences.Editor ed = mSharedPref.edit();
				ed.putString(KEY_LANGUAGE_CODE, LANG_DUTCH);
				ed.putString(KEY_COUNTRY_CODE, COUNTRY_NEDERLAND);
				// commit() writes synchronously, so changeConfiguration reads the new values back
				// right after.
				ed.commit();

				// Change default configuration.
				changeConfiguration(true);

				Intent i = new Intent(getBaseContext(), HomeScreenActivity.class);

				startActivity(i);
				finish();
			}
		});

		findViewById(R.id.btnBelgie).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SharedPreferences.Editor ed = mSharedPref.edit();
				ed.putString(KEY_LANGUAGE_CODE, LANG_DUTCH);
				ed.putString(KEY_COUNTRY_CODE, COUNTRY_BELGIUM);
				ed.commit();

				// Change default configuration.
				changeConfiguration(true);

				Intent i = new Intent(getBaseContext(), HomeScreenActivity.class);

				startActivity(i);
				finish();
			}
		});

		findViewById(R.id.btnBelgique).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SharedPreferences.Editor ed = mSharedPref.edit();
				ed.putString(KEY_LANGUAGE_CODE, LANG_FRENCH);
				ed.putString(KEY_COUNTRY_CODE, COUNTRY_BELGIUM);
				ed.commit();

				// Change default configuration.
				changeConfiguration(true);

				Intent i = new Intent(getBaseContext(), HomeScreenActivity.class);
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * Check if the app, version is newer comparing with the one stored before.
	 * @return: True if new, false if the same.
	 */
	public boolean isVersionNew()
	{
		// Stays true if the package lookup fails, which forces a download.
		boolean result = true;
		try
		{
			int new_versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// Get saved version code, if any.
			int saved_versionCode = mSharedPref.getInt(APP_VERSION, 0);
			// A missing saved code reads as 0, so a first install counts as new. Saving here means
			// only the first launch after an update returns true.
			if (saved_versionCode < new_versionCode)
			{
				// App version is a new one. Save in the preferences, the new version.
				mSharedPref.edit().putInt(APP_VERSION, new_versionCode).commit();
			}
			else
			{
				// App version is same or older than the one stored.
				result = false;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return result;
	}

	/**
	 * Check if locale is already set.
	 * @return: true if set, false if not.
	 */
	public boolean isLanguageSet()
	{
		String lang = mSharedPref.getString(KEY_LANGUAGE_CODE, "");
		String country = mSharedPref.getString(KEY_COUNTRY_CODE, "");

		// Both codes must be non-empty; one alone counts as not set.
		return lang.length() > 0 && country.length() > 0;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void changeConfiguration(boolean aChoice)
	{
		// Get current configuration.
		Configuration config = getBaseContext().getResources().getConfiguration();

		String lang = mSharedPref.getString(KEY_LANGUAGE_CODE, "");
		String country = mSharedPref.getString(KEY_COUNTRY_CODE, "");

		if (lang.length() > 0 && country.length() > 0)
		{
			mLocale = new Locale(lang, country);
			// setDefault changes the locale for the whole process. updateConfiguration applies it
			// to the base context's resources only.
			Locale.setDefault(mLocale);
			config.locale = mLocale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}

		if (!aChoice)
			return;
		// Create intent to start the service which will download the basics images and products.
		Intent i = new Intent(getBaseContext(), SyncService.class);
		// Choosing a language always forces a fresh download, whatever the app version.
		i.putExtra("FORCE_START_DOWNLOAD", true);
		ComponentName c = startService(i);
		if (c == null)
		{
			Log.w("MORA_SERVICE", "Service not started!");
		}
	}
}
