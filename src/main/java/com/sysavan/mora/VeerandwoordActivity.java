/*
 * Shows the verantwoord_frituren text screen and turns web addresses inside friturenText into
 * tappable links; an analytics session is opened in onStart and ended in onStop.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class VeerandwoordActivity extends Activity
{
	private TextView	tv;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verantwoord_frituren);
		tv = (TextView) findViewById(R.id.friturenText);
		Linkify.addLinks(tv, Linkify.WEB_URLS);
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

}
