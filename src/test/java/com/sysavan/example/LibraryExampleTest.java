/*
 * Each test builds a fresh ExampleActivity and drives the library screens from its buttons. open
 * clicks a button and builds the activity from the Intent that click started. until polls a
 * condition while draining the main looper, so results that background threads post back are
 * delivered before the assertions run.
 */
package com.sysavan.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.VideoView;

import com.sysavan.gemorolib.R;
import com.sysavan.gemorolib.activities.PushPreferencesActivity;
import com.sysavan.gemorolib.activities.VideoPlayerActivity;
import com.sysavan.host.HostRunner;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.io.File;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The video player, push preferences, remote image and styled views through the library's example. */
@RunWith(HostRunner.class)
public class LibraryExampleTest {
	/**
	 * Built with setup, so create, start and resume have all run before any test code.
	 */
	final ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();

	/** Lets background work finish and runs what it posted to the main thread, until done (at most 10 s). */
	static void until(BooleanSupplier done) throws InterruptedException {
		// 200 tries of 50 ms make the 10-second limit. When it runs out the loop just stops, and
		// the caller's next assertion reports the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	<T extends Activity> ActivityController<T> open(View button, Class<T> screen) {
		button.performClick();
		// getNextStartedActivity removes the Intent it returns, so each click should be followed
		// by exactly one open.
		return Robolectric.buildActivity(screen, shadowOf(example).getNextStartedActivity()).setup();
	}

	@Test
	public void viewsTakeTheirStyleAndTheRemoteImageShows() throws InterruptedException {
		TextView title = example.findViewById(R.id.disclaimerTitleTextView), text = example.findViewById(R.id.disclaimerTextView);
		TextView name = example.findViewById(R.id.versionNameTextView), code = example.findViewById(R.id.versionCodeTextView);
		// 24sp is converted with the display metrics, so the check holds at any test density.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, example.getResources().getDisplayMetrics()),
				title.getTextSize(), 0.01);
		assertEquals(Typeface.ITALIC, title.getTypeface().getStyle());
		assertEquals(0xff336699, text.getCurrentTextColor());
		assertEquals(18, text.getTextSize(), 0.01);
		assertEquals("Versie: 1.0", name.getText().toString());
		assertEquals("Versiecode: 1", code.getText().toString());
		assertEquals(Typeface.ITALIC, name.getTypeface().getStyle());
		// The Verdana TextView is found by position, as the first child of the image's parent, so
		// a layout change that moves it breaks this line.
		TextView verdana = (TextView) ((ViewGroup) example.image.getParent()).getChildAt(0);
		assertEquals("Verdana.ttf", ((ShadowLegacyTypeface) Shadow.extract(verdana.getTypeface())).getFontDescription().getFamilyName());

		// The image loads off the main thread, so the test waits for a drawable instead of
		// checking at once.
		until(() -> example.image.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) example.image.getDrawable()).getBitmap();
		assertEquals(48, shown.getWidth());
		assertEquals(48, shown.getHeight());

		// A clearImage between a success and its display leaves the view empty.
		example.image.clearImage();
		example.image.setRemotePath(ExampleActivity.IMAGE);
		example.image.loadImage(true);
		// Polls the private hasImage flag without idling the looper, so the bitmap is loaded but
		// not yet shown when clearImage runs.
		for (int i = 0; i < 200 && !(boolean) ReflectionHelpers.getField(example.image, "hasImage"); i++)
			Thread.sleep(50);
		example.image.clearImage();
		ShadowLooper.idleMainLooper();
		// After clearImage the drawable is a BitmapDrawable with no bitmap, not a null drawable.
		assertNull(((BitmapDrawable) example.image.getDrawable()).getBitmap());
	}

	@Test
	public void videoPlaysTheNamedFileAndFinishesOnAPlayerError() {
		VideoPlayerActivity player = open(example.video, VideoPlayerActivity.class).get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoElement));
		// The player resolves the named file against the app's cache directory.
		assertEquals(new File(example.getCacheDir(), "clip.mp4").getAbsolutePath(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The registered error listener is called directly with a null MediaPlayer, so the handler
		// must not use its player argument.
		video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(player.isFinishing());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void pushPreferencesShowTheStoredValuesAndSaveTheEditsOnStop() {
		PushPreferences prefs = PushManager.shared().getPreferences();
		PushManager.enablePush();
		prefs.setSoundEnabled(false);
		prefs.setVibrateEnabled(true);
		prefs.setQuietTimeEnabled(true);
		// Only the hours and minutes of these values, 22:00 and 7:30, are checked below.
		prefs.setQuietTimeInterval(new Date(2024, 0, 1, 22, 0), new Date(2024, 0, 2, 7, 30));
		ActivityController<PushPreferencesActivity> c = open(example.push, PushPreferencesActivity.class);
		PushPreferencesActivity screen = c.get();
		CheckBox push = screen.findViewById(R.id.push_enabled), sound = screen.findViewById(R.id.sound_enabled);
		CheckBox vibrate = screen.findViewById(R.id.vibrate_enabled), quiet = screen.findViewById(R.id.quiet_time_enabled);
		TimePicker start = screen.findViewById(R.id.start_time), end = screen.findViewById(R.id.end_time);
		assertTrue(push.isChecked() && !sound.isChecked() && vibrate.isChecked() && quiet.isChecked());
		assertEquals(22, (int) start.getCurrentHour());
		assertEquals(30, (int) end.getCurrentMinute());

		vibrate.performClick();
		// Vibrate is unticked first, then push; with push off, the dependent boxes become
		// disabled.
		push.performClick();
		assertFalse(sound.isEnabled() || vibrate.isEnabled());
		start.setCurrentHour(23);
		start.setCurrentMinute(15);
		// Edits are saved only when the screen stops, so the preferences are read after pause and
		// stop rather than right after the clicks.
		c.pause().stop();
		assertFalse(prefs.isPushEnabled() || prefs.isSoundEnabled() || prefs.isVibrateEnabled());
		assertTrue(prefs.isQuietTimeEnabled());
		assertEquals(23, prefs.getQuietTimeInterval()[0].getHours());
		assertEquals(15, prefs.getQuietTimeInterval()[0].getMinutes());
	}
}
