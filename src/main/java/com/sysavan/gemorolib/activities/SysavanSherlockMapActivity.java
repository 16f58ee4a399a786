/*
 * Adds Flurry tracking and a single please-wait progress dialog to SherlockMapActivity subclasses.
 * onCreate computes the debuggable flag and fetches the key. onStart and onStop bracket a Flurry
 * session and a timed event for getScreenName; both are skipped for debuggable builds or a null or
 * empty key. isVisible, set in onResume and cleared in onPause, decides whether the show methods
 * create a dialog, and progressDialog keeps the newest one for dismiss and update calls.
 */
package com.sysavan.gemorolib.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.flurry.android.FlurryAgent;
import com.sysavan.gemorolib.R;
import com.sysavan.gemorolib.activities.base.SysavanBaseActivity;
import com.sysavan.gemorolib.flurry.FlurryConfig;
import com.sysavan.gemorolib.flurry.FlurryException;

import roboguice.util.Ln;

public abstract class SysavanSherlockMapActivity extends SherlockMapActivity implements SysavanBaseActivity {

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
			flurryKey = getFlurryKey();
		} 
		catch (FlurryException exception) {
			Ln.w(exception);
		}
	}
	
	@Override 
	public void onStart() {
		super.onStart();
		
		// Check is release env and flurry key exist
		if (isDebuggable || flurryKey == null || flurryKey.length() <= 0) {
			// The debuggable flag and key are fixed after onCreate, so this test and the one in
			// onStop agree and sessions stay paired.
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
			// Started as timed; onStop ends it by the same name.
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
		// Defaults to cancelable, as does the theme variant.
		showPleaseWaitDialog(true);
	}
	
	@Override
	public void showPleaseWaitDialog(boolean cancelable) {
		// Close old progress dialog
		if (isVisible && progressDialog != null && progressDialog.isShowing()) {
			// Reached only when visible and still showing; when the activity is not visible, no
			// old dialog is dismissed and no new one is made.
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
			progressDialog.dismiss();
		}
		
		// Show progress dialog
		if (isVisible) {
			// The static show has no theme argument, so the message, indeterminate mode and
			// cancelability are set on a constructed dialog before show.
			progressDialog = new ProgressDialog(this, theme);
			progressDialog.setMessage(getResources().getString(R.string.pleaseWaitDialogTitle));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
		}
	}
	
	@Override
	public void dismissPleaseWaitDialog() {
		// Skips a dialog already closed; the reference is kept for later updates.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void updatePleaseWaitDialogMessage(String newMessage) {
		if (progressDialog != null) {
			// Sets text on the latest dialog, even one already dismissed; nothing happens before
			// the first show.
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
		// Default key source used by onCreate.
		return FlurryConfig.getKey(this);
	}
	@Override
	public Context getContext() {
		return this;
	}
}
