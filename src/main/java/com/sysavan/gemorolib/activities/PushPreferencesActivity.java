/*
 * Shows the push notification settings, lets the user edit them, and saves them when the screen
 * goes away. The layout and the ids of its six views come from the activity's meta-data, and any
 * view the layout lacks stays null and is skipped. onStart copies the stored preferences into the
 * views. The click listeners turn the dependent controls on or off. onStop writes the view states
 * back, so edits count only once the activity stops.
 */
package com.sysavan.gemorolib.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.sysavan.gemorolib.ActivityMetaDataUtils;
import com.sysavan.gemorolib.R;
import com.urbanairship.analytics.InstrumentedActivity;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user edit the push, sound, vibrate and quiet time preferences.
 */
public class PushPreferencesActivity extends InstrumentedActivity {

	/**
	 * Fetched once, when the activity object is built, so onStart reads and onStop writes the same
	 * preferences object.
	 */
	private PushPreferences prefs = PushManager.shared().getPreferences();
	private CheckBox pushEnabled;
	private CheckBox soundEnabled;
	private CheckBox vibrateEnabled;
	private CheckBox quietTimeEnabled;

	private TimePicker startTime;
	private TimePicker endTime;

	/**
	 * Sound and vibrate stay editable only while push is checked.
	 */
	private void pushSettingsActive(final boolean active) {
		if (soundEnabled != null) {
			soundEnabled.setEnabled(active);
		}
		if (vibrateEnabled != null) {
			vibrateEnabled.setEnabled(active);
		}
	}

	/**
	 * Both pickers change together, and only when both exist.
	 */
	private void quietTimeSettingsActive(final boolean active) {
		if (startTime != null && endTime != null) {
			startTime.setEnabled(active);
			endTime.setEnabled(active);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);

		// Window features must be requested before setContentView adds content.
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);

		// Layout and view ids can be overridden through the activity's meta-data
		final int layoutId = ActivityMetaDataUtils.getInt(this, "layout");

		final int pushEnabledCheckBoxId = ActivityMetaDataUtils.getInt(this, "push_enabled");
		final int soundEnabledCheckBoxId = ActivityMetaDataUtils.getInt(this, "sound_enabled");
		final int vibrateEnabledCheckBoxId = ActivityMetaDataUtils.getInt(this, "vibrate_enabled");
		final int quietTimeEnabledCheckBoxId = ActivityMetaDataUtils.getInt(this, "quiet_time_enabled");
		final int startTimePickerId = ActivityMetaDataUtils.getInt(this, "start_time");
		final int endTimePickerId = ActivityMetaDataUtils.getInt(this, "end_time");

		// A positive id means the meta-data named a layout; otherwise the library default is used.
		if (layoutId > 0) {
			setContentView(layoutId);
		} else {
			setContentView(R.layout.urban_airpush_preferences_default);
		}

		pushEnabled = (CheckBox) findViewById(pushEnabledCheckBoxId);
		soundEnabled = (CheckBox) findViewById(soundEnabledCheckBoxId);
		vibrateEnabled = (CheckBox) findViewById(vibrateEnabledCheckBoxId);
		quietTimeEnabled = (CheckBox) findViewById(quietTimeEnabledCheckBoxId);
		startTime = (TimePicker) findViewById(startTimePickerId);
		endTime = (TimePicker) findViewById(endTimePickerId);

		if (startTime != null) {
			// Matches the pickers to the device's 12 or 24 hour setting.
			startTime.setIs24HourView(DateFormat.is24HourFormat(this));
		}

		if (endTime != null) {
			endTime.setIs24HourView(DateFormat.is24HourFormat(this));
		}

		if (pushEnabled != null) {
			pushEnabled.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Updates the dependent checkboxes at once, without waiting for a restart.
					pushSettingsActive(((CheckBox) v).isChecked());
				}
			});
		}

		if (quietTimeEnabled != null) {
			quietTimeEnabled.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					quietTimeSettingsActive(((CheckBox) v).isChecked());
				}
			});
		}
	}

	/**
	 * setChecked does not fire the click listeners, so the enabled states are set again here by
	 * hand.
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (pushEnabled != null) {
			pushEnabled.setChecked(prefs.isPushEnabled());
		}

		if (soundEnabled != null) {
			soundEnabled.setChecked(prefs.isSoundEnabled());
		}

		if (vibrateEnabled != null) {
			vibrateEnabled.setChecked(prefs.isVibrateEnabled());
		}

		pushSettingsActive(prefs.isPushEnabled());

		final boolean isQuietTimeEnabled = prefs.isQuietTimeEnabled();

		if (quietTimeEnabled != null) {
			quietTimeEnabled.setChecked(isQuietTimeEnabled);
		}

		quietTimeSettingsActive(isQuietTimeEnabled);

		final Date[] interval = prefs.getQuietTimeInterval();

		// With no stored interval, the pickers keep whatever time they already show.
		if (interval != null) {
			if (startTime != null) {
				// Index 0 is the start time and index 1 the end time, the same order
				// setQuietTimeInterval receives.
				startTime.setCurrentHour(interval[0].getHours());
				startTime.setCurrentMinute(interval[0].getMinutes());
			}

			if (endTime != null) {
				endTime.setCurrentHour(interval[1].getHours());
				endTime.setCurrentMinute(interval[1].getMinutes());
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Push is switched through PushManager rather than prefs, and a layout without the push
		// checkbox ends with push disabled.
		if (pushEnabled != null && pushEnabled.isChecked()) {
			PushManager.enablePush();
		} else {
			PushManager.disablePush();
		}

		if (soundEnabled != null) {
			prefs.setSoundEnabled(soundEnabled.isChecked());
		}

		if (vibrateEnabled != null) {
			prefs.setVibrateEnabled(vibrateEnabled.isChecked());
		}

		if (quietTimeEnabled != null) {
			final boolean isQuietTimeEnabledInActivity = quietTimeEnabled.isChecked();
			prefs.setQuietTimeEnabled(isQuietTimeEnabledInActivity);

			// When quiet time is unchecked, or either picker is missing, the stored interval is
			// left as it was.
			if (isQuietTimeEnabledInActivity && startTime != null && endTime != null) {

				// Each Date keeps today's date, seconds and milliseconds, with only hour and
				// minute taken from its picker; start 22:30 and end 07:00 give two times on the
				// same day, the end one earlier.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, startTime.getCurrentHour());
				cal.set(Calendar.MINUTE, startTime.getCurrentMinute());
				final Date startDate = cal.getTime();

				cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, endTime.getCurrentHour());
				cal.set(Calendar.MINUTE, endTime.getCurrentMinute());
				final Date endDate = cal.getTime();

				prefs.setQuietTimeInterval(startDate, endDate);
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
