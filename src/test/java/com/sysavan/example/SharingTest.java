/*
 * Drives Hyves and Facebook sharing from ExampleActivity's buttons and checks what arrived through
 * the posts StandInServer records. Between steps, state lives in the hyves-sessions preferences,
 * which hold the token pair and user id, and in ShadowDialog's list of shown dialogs, which the
 * helpers search. Tests clear both wherever an earlier step would leak in. until, taken from
 * LibraryExampleTest, waits for background work.
 */
package com.sysavan.example;

import static com.sysavan.example.LibraryExampleTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.LoginActivity;
import com.facebook.android.FbDialog;
import com.facebook.android.SessionEvents;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.sysavan.gemorolib.R;
import com.sysavan.gemorolib.social.facebook.FacebookException;
import com.sysavan.gemorolib.social.facebook.FacebookManager;
import com.sysavan.gemorolib.social.facebook.FacebookMessage;
import com.sysavan.gemorolib.social.hyves.GenUtil;
import com.sysavan.gemorolib.social.hyves.HyvesAPIHandler;
import com.sysavan.gemorolib.social.hyves.HyvesActivity;
import com.sysavan.gemorolib.social.hyves.HyvesException;
import com.sysavan.gemorolib.social.hyves.LoginDialog;
import com.sysavan.gemorolib.social.hyves.OnHyvesStateChanged;
import com.sysavan.host.HostRunner;
import com.sysavan.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Hyves and Facebook sharing through the library's example, and the rules they rest on. */
@RunWith(HostRunner.class)
public class SharingTest {
	final ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
	/**
	 * This is the file the Hyves login writes its tokens to, as the assertions below show, so
	 * clearing it forces a fresh login.
	 */
	final SharedPreferences tokens = example.getSharedPreferences("hyves-sessions", 0);

	HyvesActivity openHyves() {
		example.hyves.performClick();
		return Robolectric.buildActivity(HyvesActivity.class, shadowOf(example).getNextStartedActivity()).setup().get();
	}

	void tapShare(HyvesActivity hyves, String text, int toast) {
		((EditText) hyves.findViewById(R.id.editTextHyvesMessage)).setText(text);
		hyves.findViewById(R.id.btnHyvesShare).performClick();
		assertEquals(example.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	static <T extends Dialog> T shown(Class<T> type) {
		// Returns the first dialog of that type ever shown, not the newest, which is why the tests
		// call ShadowDialog.reset before a second round.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d))
				return type.cast(d);
		return null;
	}

	/** The WebView in an open dialog and the URL it loads. */
	static WebView web(View v) {
		// The search is depth-first, so a WebView at any depth is found, and the first one in
		// child order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (web(((ViewGroup) v).getChildAt(i)) != null)
				return web(((ViewGroup) v).getChildAt(i));
		return v instanceof WebView ? (WebView) v : null;
	}

	static Uri loaded(Dialog d) {
		return Uri.parse(shadowOf(web(d.getWindow().getDecorView())).getLastLoadedUrl());
	}

	static String names(Uri uri) {
		// The TreeSet sorts the names, so the expected text lists them alphabetically whatever
		// their order in the URL.
		return new TreeSet<>(uri.getQueryParameterNames()).toString();
	}

	@Test
	public void hyvesLogsInPostsIsLoggedInAtTheNextOpenAndLogsOut() throws InterruptedException {
		tokens.edit().clear().commit();
		HyvesActivity hyves = openHyves();
		assertEquals(ExampleActivity.TEXT, ((EditText) hyves.findViewById(R.id.editTextHyvesMessage)).getText().toString());
		// A share while logged out shows the not-logged-in toast and leads to the login instead of
		// a post.
		tapShare(hyves, ExampleActivity.TEXT, R.string.hyvesNotLoggedIn);
		until(() -> tokens.contains("user_id"));
		LoginDialog login = shown(LoginDialog.class);
		assertEquals("/mini/api/authorize/", loaded(login).getPath());
		assertFalse(login.isShowing());
		// The user id must be 16 lower-case hex digits.
		assertTrue(tokens.getString("user_id", "").matches("[0-9a-f]{16}") && tokens.contains("hyves_oauth_token"));
		// The ampersand checks that the message reaches the post whole; a raw & in a query would
		// split it.
		tapShare(hyves, "Frikandel & mayo", R.string.hyvesPostCompleted);
		assertTrue(hyves.isFinishing());
		until(() -> StandInServer.<String>posts("hyves").contains("Frikandel & mayo"));
		assertTrue(StandInServer.<String>posts("hyves").contains("Frikandel & mayo"));

		// Forgets the first login dialog, so the null check below only sees dialogs from the
		// second opening.
		ShadowDialog.reset();
		HyvesActivity again = openHyves();
		// With stored tokens, the screen confirms the login in the background without any dialog.
		until(() -> ReflectionHelpers.<Boolean>getField(again, "loggedIn"));
		assertNull(shown(LoginDialog.class));
		// An empty message is refused with the post-error toast, and the screen stays open.
		tapShare(again, "", R.string.hyvesPostError);
		assertFalse(again.isFinishing());

		example.hyvesLogout.performClick();
		until(() -> !tokens.contains("hyves_oauth_token"));
		assertFalse(tokens.contains("hyves_oauth_token_secret"));
		assertEquals("Hyves: logged out", ShadowToast.getTextOfLatestToast());
	}

	/** The token check's outcomes, an unknown consumer, a missing one, and the URL helpers. */
	@Test
	public void hyvesTokenCheckAndErrors() throws Exception {
		// The listener records callbacks in order, so the final list fixes both each check's
		// outcome and their sequence.
		List<String> outcomes = new ArrayList<>();
		OnHyvesStateChanged listener = new OnHyvesStateChanged() {
			public void onLogout() { outcomes.add("logout"); }
			public void onError(int messageId) { outcomes.add("error"); }
			public void onLogin() { outcomes.add("login"); }
			public void needLogin() { outcomes.add("needLogin"); }
		};
		tokens.edit().clear().commit();
		HyvesActivity hyves = openHyves();
		HyvesAPIHandler.getInstance(example, hyves, listener).checkLoggedIn();
		until(() -> outcomes.size() == 1);
		// A token the server does not know makes the check report logout, yet the stored token is
		// left in place, as the next assertion shows.
		tokens.edit().putString("hyves_oauth_token", "unknown").putString("hyves_oauth_token_secret", "secret").commit();
		HyvesAPIHandler.getInstance(example, hyves, listener).checkLoggedIn();
		until(() -> outcomes.size() == 2);
		assertEquals("[needLogin, logout]", outcomes.toString());
		assertEquals("unknown", tokens.getString("hyves_oauth_token", null));

		PackageManager pm = example.getPackageManager();
		// The activity's meta-data is replaced through the shadow package manager, so the next
		// HyvesActivity reads a consumer key the server refuses.
		ActivityInfo info = pm.getActivityInfo(new ComponentName(example, HyvesActivity.class), PackageManager.GET_META_DATA);
		info.metaData = new Bundle();
		info.metaData.putString("CONSUMER_KEY", "unregistered-app");
		info.metaData.putString("CONSUMER_SECRET", "secret");
		shadowOf(pm).addOrUpdateActivity(info);
		tokens.edit().clear().commit();
		HyvesActivity refused = openHyves();
		until(refused::isFinishing);
		assertEquals(example.getString(R.string.hyvesErrorCouldNotRetrieveHost), ShadowToast.getTextOfLatestToast());
		// The same info object stays registered, so removing the key here takes effect without
		// another addOrUpdateActivity.
		info.metaData.remove("CONSUMER_KEY");
		try {
			openHyves().getConsumerKey();
			fail();
		} catch (HyvesException e) {
			assertTrue(e.getMessage().startsWith("You must specify the CONSUMER_KEY"));
		}

		// %20 is decoded, so "t%201" gives "t 1".
		assertEquals("t 1", GenUtil.parseUrl("connect://success?oauth_token=t%201&oauth_verifier=v", "connect").getString("oauth_token"));
		// "fbconnect" is a different scheme from "connect", so the Bundle stays empty.
		assertTrue(GenUtil.parseUrl("fbconnect://success?oauth_verifier=v", "connect").isEmpty());
		// A space becomes +, & becomes %26, = becomes %3D, and é becomes its two UTF-8 bytes.
		assertEquals("a+%26+b%3D%C3%A9", GenUtil.encodeForURL("a & b=é"));
	}

	@Test
	public void facebookLogsInThroughItsDialogAndPostsTheExampleText() throws Exception {
		example.facebook.performClick();
		// The click starts the login for a result, and its request code is needed to hand that
		// result back.
		IntentForResult started = shadowOf(example).getNextStartedActivityForResult();
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, started.intent);
		shadowOf(c.get()).setCallingPackage(example.getPackageName());
		c.setup();
		Uri login = loaded(shown(WebDialog.class));
		assertTrue(login.getPath().endsWith("/dialog/oauth"));
		assertEquals("123456789012345", login.getQueryParameter("client_id"));
		assertEquals("publish_stream", login.getQueryParameter("scope"));
		until(c.get()::isFinishing);
		// The phone hands the login's result to the activity that started it.
		example.onActivityResult(started.requestCode, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());

		until(() -> ShadowToast.shownToastCount() > 0);
		// After the login, postToWall opens the stream.publish dialog, which has already closed by
		// the time the toast appears.
		assertTrue(loaded(shown(FbDialog.class)).getPath().endsWith("/dialog/stream.publish"));
		assertFalse(shown(FbDialog.class).isShowing());
		assertEquals(example.getString(R.string.onFacebookComplete), ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> posts = StandInServer.posts("facebook");
		// The newest post is taken, since earlier tests may have left others recorded.
		Map<String, String> post = posts.get(posts.size() - 1);
		assertEquals(ExampleActivity.TEXT, post.get("description"));
		assertEquals("Mora", post.get("name"));
	}

	/** postToWall's field rules and its error toast without a session, the logout and the app id's absence. */
	@Test
	public void facebookFieldsLogoutAndMissingAppId() throws Exception {
		// Empty and null fields are both left out: only caption and description appear beside the
		// dialog's own app_id, display and redirect_uri.
		new FacebookManager(example, new FacebookMessage("", null, "Snack", "Lekker", "")).postToWall();
		assertEquals("[app_id, caption, description, display, redirect_uri]", names(loaded(shown(FbDialog.class))));
		until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(example.getString(R.string.onFacebookError), ShadowToast.getTextOfLatestToast());
		ShadowDialog.reset();
		FlurryAgent.events.clear();
		// A null message opens no dialog but still records one Flurry event, named Facebook.
		new FacebookManager(example, null).postToWall();
		assertNull(shown(FbDialog.class));
		assertEquals("[Facebook]", FlurryAgent.events.toString());

		boolean[] loggingOut = { false };
		SessionEvents.addLogoutListener(() -> loggingOut[0] = true);
		example.facebookLogout.performClick();
		assertTrue(loggingOut[0]);

		// Clearing the application meta-data removes the app id, so the constructor itself throws.
		shadowOf(example.getPackageManager()).getInternalMutablePackageInfo(example.getPackageName()).applicationInfo.metaData = null;
		try {
			new FacebookManager(example, null);
			fail();
		} catch (FacebookException e) {
			assertTrue(e.getMessage().startsWith("You must specify the FACEBOOK_APPID"));
		}
	}
}
