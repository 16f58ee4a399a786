/*
 * Adds Flurry analytics and a single "please wait" progress dialog to a plain Activity for
 * subclasses. onCreate works out whether the app is debuggable and fetches the Flurry key. onStart
 * and onStop then open and close a Flurry session and a timed event named by getScreenName, but
 * only for a non-debuggable build with a non-empty key. onPause and onResume keep isVisible, which
 * gates the show methods, so a dialog is only created while the activity is resumed. The
 * progressDialog field keeps the latest dialog, and the dismiss and message-update calls act on
 * it.
 */
package com.sysavan.gemorolib.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.sysavan.gemorolib.R;
import com.sysavan.gemorolib.activities.base.SysavanBaseActivity;
import com.sysavan.gemorolib.flurry.FlurryConfig;
import com.sysavan.gemorolib.flurry.FlurryException;

import roboguice.util.Ln;

public abstract class SysavanActivity extends Activity implements SysavanBaseActivity {

	/**
	 * Flurry key
	 */
	private String flurryKey				= null;
	
	/**
	 * Screen name
	 */
	private String screenName				= "";
	
	/**
	 * Is debuggable flag
	 */
	private boolean isDebuggable			= false;
	
	/**
	 * Application is screen visible flag
	 */
	private boolean isVisible				= false;
	
	/**
	 * Progress dialog
	 */
	private ProgressDialog progressDialog	= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set is debuggable flag
		isDebuggable = 	(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		
		// Get flurry key
		try {
			// Fetched once per onCreate; a subclass can override getFlurryKey to supply a
			// different key.
			flurryKey = getFlurryKey();
		} 
		catch (FlurryException exception) {
			// The exception is only logged, so flurryKey stays null and onStart and onStop skip
			// tracking.
			Ln.w(exception);
		}
		
	}
	
	@Override 
	public void onStart() {
		super.onStart();
		
		// Check is release env and flurry key exist
		if (isDebuggable || flurryKey == null || flurryKey.length() <= 0) {
			// Returns before any Flurry call when the FLAG_DEBUGGABLE bit was set in onCreate or
			// the key is null or empty; onStop uses the same test, so sessions pair up.
			return;
		}
				
		// Log start session
		FlurryAgent.onStartSession(this, flurryKey);
		FlurryAgent.onPageView();
		
		// Get screen name
		screenName = getScreenName();
		
		// Log activity event
		if (screenName != null && screenName.length() > 0) {
			Ln.d("Log event [%s]", screenName);
			// true makes this a timed event; onStop ends it through the stored screenName, so the
			// name started here is the name ended.
			FlurryAgent.logEvent(screenName, true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Check is release env and flurry key exist
		if (isDebuggable || flurryKey == null || flurryKey.length() <= 0) {
			return;
		}
		
		// Log end timed event
		if (screenName != null && screenName.length() > 0) {
			FlurryAgent.endTimedEvent(screenName);
		}
		
		// Log stop session
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onPause() {
		// Cleared before super.onPause, so a show call made from here on does nothing.
		isVisible = false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		isVisible = true;
		super.onResume();
	}
	
	/*
	 *	Please wait dialog
	 */
	
	@Override
	public void showPleaseWaitDialog() {
		showPleaseWaitDialog(true);
	}
	
	@Override
	public void showPleaseWaitDialog(boolean cancelable) {
		// Close old progress dialog
		if (isVisible && progressDialog != null && progressDialog.isShowing()) {
			// When the activity is not visible nothing is dismissed, and the field keeps its old
			// dialog.
			progressDialog.dismiss();
		}
		
		// Show progress dialog		
		if (isVisible) {
			progressDialog = ProgressDialog.show(this, 
												 null, 
												 getResources().getString(R.string.pleaseWaitDialogTitle), 
												 true, 
												 cancelable,
												 null);
		}
	}
	
	@Override
	public void showPleaseWaitDialog(int theme) {
		showPleaseWaitDialog(theme, true);
	}
	
	@Override
	public void showPleaseWaitDialog(int theme, boolean cancelable) {
		// Close old progress dialog
		if (isVisible && progressDialog != null) {
			// Unlike the boolean variant, this dismisses without an isShowing check.
			progressDialog.dismiss();
		}
		
		// Show progress dialog
		if (isVisible) {
			progressDialog = new ProgressDialog(this, theme);
			progressDialog.setMessage(getResources().getString(R.string.pleaseWaitDialogTitle));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
		}
	}
	
	@Override
	public void dismissPleaseWaitDialog() {
		// The reference is kept after dismissing, so later message updates still reach this
		// dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void updatePleaseWaitDialogMessage(String newMessage) {
		// With no dialog created yet the update is dropped; after a dismiss it still goes to the
		// last dialog.
		if (progressDialog != null) {
			progressDialog.setMessage(newMessage);
		}
	}
	
	@Override
	public void updatePleaseWaitDialogMessage(int newMessageId) {
		if (progressDialog != null) {
			progressDialog.setMessage(getResources().getString(newMessageId));
		}
	}
	
	/*
	 * Abstract/Overriden methods
	 */
	
	@Override
	public abstract String getScreenName();
	@Override
	public String getFlurryKey() throws FlurryException {
		return FlurryConfig.getKey(this);
	}
	@Override
	public Context getContext() {
		return this;
	}
	@Override
	public SharedPreferences getPreferences() {
		// Yields null, so callers of getPreferences here get no preferences object.
		return null;
	}
}
