/*
 * Builds a sample screen in code with the library's text, disclaimer, version and remote-image
 * views above six buttons, and sends each click to the matching library screen or social call.
 * Before anything else, declare writes into Robolectric's package manager the meta-data and
 * activity entries that the library's screens look up. onClick tells clicks apart by comparing the
 * view with the button fields, so onCreate must set those fields before any click can arrive. The
 * Facebook manager is made on the first Facebook click, and from then on it also gets every
 * activity result.
 */
package com.sysavan.example;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.sysavan.gemorolib.R;
import com.sysavan.gemorolib.activities.PushPreferencesActivity;
import com.sysavan.gemorolib.activities.SysavanActivity;
import com.sysavan.gemorolib.activities.VideoPlayerActivity;
import com.sysavan.gemorolib.social.facebook.FacebookException;
import com.sysavan.gemorolib.social.facebook.FacebookManager;
import com.sysavan.gemorolib.social.facebook.FacebookMessage;
import com.sysavan.gemorolib.social.hyves.HyvesAPIHandler;
import com.sysavan.gemorolib.social.hyves.HyvesActivity;
import com.sysavan.gemorolib.social.hyves.OnHyvesStateChanged;
import com.sysavan.gemorolib.views.DisclaimerView;
import com.sysavan.gemorolib.views.RemoteImageView;
import com.sysavan.gemorolib.views.VerdanaTextView;
import com.sysavan.gemorolib.views.VersionView;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The library's example: a caller's screen with the library's views and buttons that open its screens. What a
 * caller's manifest and layout would declare is given here at run time (the host has neither for it).
 */
public class ExampleActivity extends SysavanActivity implements View.OnClickListener, OnHyvesStateChanged {

	/**
	 * Used by the remote image view and by the Facebook message, so both show the same picture.
	 */
	public static final String IMAGE = "http://feed.example/images/frikandel.png";
	/**
	 * Sent to the Hyves screen as EXTRA_TEXT and used as the Facebook message's text.
	 */
	public static final String TEXT = "Frikandel speciaal bij Mora!";

	/**
	 * onClick compares the clicked view with these by identity; any view that is none of the first
	 * four is handled as one of the two Facebook buttons.
	 */
	Button video, push, hyves, hyvesLogout, facebook, facebookLogout;
	RemoteImageView image;
	/**
	 * Null until the first Facebook or FacebookLogout click, then kept, so later clicks and
	 * onActivityResult use the same manager.
	 */
	FacebookManager facebookManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		declare(this); // before super.onCreate, which reads FLURRY_KEY
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		VerdanaTextView title = new VerdanaTextView(this);
		title.setText("gemorolib");
		layout.addView(title);
		// The SysavanCustomStyle attributes a caller's layout would give.
		layout.addView(new DisclaimerView(this, Robolectric.buildAttributeSet().addAttribute(R.attr.titleSize, "24sp")
				.addAttribute(R.attr.titleStyle, "italic").addAttribute(R.attr.textColor, "#ff336699").build()));
		layout.addView(new VersionView(this, Robolectric.buildAttributeSet().addAttribute(R.attr.versionTextStyle, "italic").build()));
		image = new RemoteImageView(this, null);
		image.setRemotePath(IMAGE);
		image.loadImage(true);
		layout.addView(image);
		// Buttons are appended in this order, so they appear top to bottom as written.
		video = button(layout, "Video");
		push = button(layout, "Push");
		hyves = button(layout, "Hyves");
		hyvesLogout = button(layout, "HyvesLogout");
		facebook = button(layout, "Facebook");
		facebookLogout = button(layout, "FacebookLogout");
		// The ScrollView lets a short screen still reach the buttons below the image.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}

	/**
	 * Makes a labelled button that reports its clicks to this activity and appends it to the
	 * layout. A button made in code has no id name, so Start finds it by this label.
	 */
	private Button button(LinearLayout layout, String text) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(this);
		layout.addView(button);
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == video) {
			// An empty clip: Robolectric's VideoView plays whatever file it is given.
			File clip = new File(getCacheDir(), "clip.mp4");
			try {
				// createNewFile leaves an existing file alone and returns false, so every later
				// Video click reuses the same empty clip.
				clip.createNewFile();
			} catch (IOException e) {
				// If the file can't be made, the error is rethrown unchecked rather than opening
				// the player with no file.
				throw new IllegalStateException(e);
			}
			// declare gave VideoPlayerActivity an activity entry; the player gets the clip's path
			// in VIDEO_PATH_EXTRA.
			startActivity(new Intent(this, VideoPlayerActivity.class).putExtra(VideoPlayerActivity.VIDEO_PATH_EXTRA, clip.getPath()));
		} else if (v == push) {
			startActivity(new Intent(this, PushPreferencesActivity.class));
		} else if (v == hyves) {
			// declare gave this activity's entry the CONSUMER_KEY and CONSUMER_SECRET meta-data.
			startActivity(new Intent(this, HyvesActivity.class).putExtra(Intent.EXTRA_TEXT, TEXT));
		} else if (v == hyvesLogout) {
			// Logging out needs only the consumer the handler kept from the Hyves screen.
			HyvesAPIHandler.getInstance(this, null, this).executeLogout();
		} else {
			// Both Facebook buttons share one manager. A FacebookException from making it or from
			// either call is shown as a long toast, and the activity keeps running.
			try {
				if (facebookManager == null) {
					facebookManager = new FacebookManager(this, new FacebookMessage("Mora", "http://feed.example/", "", TEXT, IMAGE));
				}
				// Any other view that reaches this point is handled as FacebookLogout.
				if (v == facebook) {
					facebookManager.saveToWall();
				} else {
					facebookManager.clearCredentials();
				}
			} catch (FacebookException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on only after a manager exists; before the first Facebook click, only
		// the superclass sees them.
		if (facebookManager != null) {
			facebookManager.authorizeCallback(requestCode, resultCode, data);
		}
	}

	@Override
	public void onLogout() {
		// runOnUiThread makes the toast on the main thread whatever thread calls onLogout; when
		// called on the main thread, it runs at once.
		runOnUiThread(() -> Toast.makeText(this, "Hyves: logged out", Toast.LENGTH_SHORT).show());
	}

	/**
	 * The other Hyves state changes are ignored on this screen.
	 */
	@Override
	public void onLogin() {
	}

	@Override
	public void needLogin() {
	}

	@Override
	public void onError(int messageId) {
	}

	@Override
	public String getScreenName() {
		return "Example";
	}

	/** A caller's manifest: the application's meta-data, the library's screens with theirs, the Facebook SDK's login. */
	static void declare(Context context) {
		// Works only under Robolectric. It edits this package's own mutable ApplicationInfo
		// through the shadow, so later lookups of the package see the change.
		ShadowPackageManager pm = Shadows.shadowOf(context.getPackageManager());
		ApplicationInfo app = pm.getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
		// A new Bundle replaces any earlier meta-data, so calling declare twice leaves the same
		// values.
		app.metaData = new Bundle();
		app.metaData.putString("FLURRY_KEY", "EXAMPLEFLURRYKEY0000000000000000");
		app.metaData.putString("FACEBOOK_APPID", "123456789012345");
		// For the PushPreferencesActivity entry: each setting name is mapped to an R.id value.
		Bundle ids = new Bundle();
		ids.putInt("push_enabled", R.id.push_enabled);
		ids.putInt("sound_enabled", R.id.sound_enabled);
		ids.putInt("vibrate_enabled", R.id.vibrate_enabled);
		ids.putInt("quiet_time_enabled", R.id.quiet_time_enabled);
		ids.putInt("start_time", R.id.start_time);
		ids.putInt("end_time", R.id.end_time);
		// Only the Hyves screen's entry gets the consumer key and secret.
		Bundle consumer = new Bundle();
		consumer.putString("CONSUMER_KEY", "example-consumer-key");
		consumer.putString("CONSUMER_SECRET", "example-consumer-secret");
		activity(pm, app, VideoPlayerActivity.class.getName(), null);
		activity(pm, app, PushPreferencesActivity.class.getName(), ids);
		activity(pm, app, HyvesActivity.class.getName(), consumer);
		// This one is named by a string, since no class of that name is imported here; its entry
		// gets no meta-data.
		activity(pm, app, "com.facebook.LoginActivity", null);
	}

	/**
	 * Builds one activity entry tied to this application, with the given meta-data or null for
	 * none. It adds the entry to the package manager or replaces one of the same name.
	 */
	private static void activity(ShadowPackageManager pm, ApplicationInfo app, String name, Bundle metaData) {
		ActivityInfo info = new ActivityInfo();
		info.packageName = app.packageName;
		info.name = name;
		info.applicationInfo = app;
		info.metaData = metaData;
		pm.addOrUpdateActivity(info);
	}
}
