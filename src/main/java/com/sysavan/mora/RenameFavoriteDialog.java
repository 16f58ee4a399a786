/*
 * Shows the rename_favorite_dialog layout in a window that spans the full width and fits its
 * content in height, and runs an analytics session from onStart to onStop; no input handling is
 * attached here.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.flurry.android.FlurryAgent;

public class RenameFavoriteDialog extends Activity {
	
	/**
	 * On create method.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename_favorite_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
