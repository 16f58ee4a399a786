/*
 * Shows the game's start screen: a button that opens GameActivity, one for the how-to screen, and
 * a list of the five best scores. The list is queried again in every onResume, so a score saved
 * while playing shows on return. Its margins are set in onCreate from the screen width.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.sysavan.mora.adapters.DbAdapter;
import com.sysavan.mora.adapters.HighscoresCursorAdapter;

public class GameMainActivity extends Activity {
	
	private HighscoresCursorAdapter mAdapter;
	private Cursor mCrs;
	private DbAdapter mDbAdapter;
	private ListView mListViewScores;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_main);
		
		mDbAdapter = new DbAdapter(this);
		// Stays open until onDestroy, since every onResume queries it.
		mDbAdapter.open();
		
		findViewById(R.id.btnStartGame).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), GameActivity.class);
				startActivity(i);
			}
		});
		
		findViewById(R.id.btnHowToPLayGame).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), HowToPlayActivity.class);
				startActivity(i);
			}
		});
		
		mListViewScores = (ListView) findViewById(R.id.listViewHighScores);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListViewScores.getLayoutParams();
		// Widths 480, 320 and 240 get fixed pixel margins; any other width gets the default.
		switch(width){  
		case 480:  
			lp.setMargins(34, 420, 0, 0);   
			break;  
		case 320:  
			lp.setMargins(23, 240, 0, 0);   
			break;  
		case 240:  
			lp.setMargins(18, 180, 0, 0);  
			break;  
		default:  
			lp.setMargins(20, 290, 0, 0);  
		}  
		mListViewScores.setLayoutParams(lp);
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
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		//Prepare listview
		mCrs = mDbAdapter.getTop5Highscores(mCrs);
		// The "Name" and "Points" columns go to the row's two text views in that order.
		String[] from = new String[] {"Name", "Points"};
		int[] to = new int[]{R.id.itemTextViewScoreName, R.id.itemTextViewScorePoints};
		
		// A new adapter is built each time around the fresh cursor.
		mAdapter = new HighscoresCursorAdapter(this, R.layout.highscores_list_row, mCrs, from, to);
		mListViewScores.setAdapter(mAdapter);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate.
		if (mDbAdapter != null) {
    		mDbAdapter.close();
    		mDbAdapter = null;
    	}
		super.onDestroy();
	}
}
