/*
 * Wires four buttons of home_screen to start other activities, each with a fresh Intent built from
 * the base context. A Flurry session brackets the screen's visible lifetime: it is opened in
 * onStart and closed in onStop, so the two calls always pair up.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;

/**
 * Home screen, opened by SelectLanguageActivity. It leads to the ordering tabs, the game, the news
 * and the responsible-frying page.
 */
public class HomeScreenActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);

		findViewById(R.id.btnHomeOrder).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the tabs on the products tab.
				Intent i = new Intent(getBaseContext(), MainScreenActivity.class);
				// The tab is chosen by index, so reordering MainScreenActivity's tabs changes
				// which one opens.
				i.putExtra(MainScreenActivity.SET_CURRENT_TAB, 0);
				startActivity(i);
			}
		});

		findViewById(R.id.btnHomeGame).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getBaseContext(), GameMainActivity.class));
			}
		});

		findViewById(R.id.btnHomeNews).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getBaseContext(), NewsActivity.class));
			}
		});

		findViewById(R.id.btnHomeVerantwoord).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getBaseContext(), VeerandwoordActivity.class));
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Starting the session here rather than in onCreate means each return to the screen counts
		// as a new session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// This pairs with onStartSession; moving either call to another lifecycle method would
		// leave sessions unbalanced.
		FlurryAgent.onEndSession(this);
	}
}
