package com.sysavan.gemorolib.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.sysavan.gemorolib.activities.base.SysavanBaseActivity;
import com.sysavan.gemorolib.dialogs.ProgressFragmentDialog;
import com.sysavan.gemorolib.flurry.FlurryConfig;
import com.sysavan.gemorolib.flurry.FlurryException;

import roboguice.util.Ln;

/**
 * ActionBarSherlock fragment activity that adds Flurry session tracking and a "please wait" dialog
 * shown as a fragment.
 */
public abstract class SysavanSherlockFragmentActivity extends SherlockFragmentActivity  implements SysavanBaseActivity {
	
	/**
	 * Flurry key
	 */
	private String flurryKey						= null;
	
	/**
	 * Screen name
	 */
	private String screenName						= "";
	
	/**
	 * Is debuggable flag
	 */
	private boolean isDebuggable					= false;
	
	/**
	 * Application is screen visible flag
	 */
	private boolean isVisible						= false;
	
	/**
	 * Progress dialog
	 */
	private ProgressFragmentDialog progressDialog	= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set is debuggable flag
		isDebuggable = 	(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		
		// Get flurry key
		try {
			// The key is read once per instance. On failure it stays null and all Flurry calls are
			// skipped.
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
			// Nothing is sent in debuggable builds or without a key. onStop repeats this test, so
			// start and end calls match.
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
			// Timed event. The name is kept in screenName so that onStop ends the same event.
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
			// Ended before the session is closed.
			FlurryAgent.endTimedEvent(screenName);
		}
		
		// Log stop session
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onPause() {
		// Cleared before super. Dialogs are shown only between onResume and onPause.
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
	public void showPleaseWaitDialog(int theme) {
		showPleaseWaitDialog(theme, true);
	}
	
	@Override
	public void showPleaseWaitDialog(int theme, boolean cancelable) {
		// Close old progress dialog
		if (isVisible && progressDialog != null) {
			// isVisible is the activity's flag. The old fragment is dismissed even while its show
			// is still pending, so it is not left on screen once its reference is overwritten.
			progressDialog.dismiss();
			// Cleared so that, if nothing new is shown, later dismiss and update calls do nothing.
			progressDialog = null;
		}
		
		// Show progress dialog
		if (isVisible) {
			// The theme is passed to the new fragment.
			progressDialog = ProgressFragmentDialog.newInstance(theme);
	        // Added through the support fragment manager under the tag "progressDialog".
	        progressDialog.show(getSupportFragmentManager(), "progressDialog");
		}
	}
	
	@Override
	public void showPleaseWaitDialog(boolean cancelable) {
		// Close old progress dialog
		if (isVisible && progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// Show progress dialog
		if (isVisible) {
			progressDialog = ProgressFragmentDialog.newInstance();
	        progressDialog.show(getSupportFragmentManager(), "progressDialog");
		}
	}
	
	@Override
	public void dismissPleaseWaitDialog() {
		if (progressDialog != null) {
			// Dismissed without checking visibility, and the reference is cleared so later message
			// updates do nothing.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public void updatePleaseWaitDialogMessage(String newMessage) {
		// Has no effect when no dialog fragment is held.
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
}
