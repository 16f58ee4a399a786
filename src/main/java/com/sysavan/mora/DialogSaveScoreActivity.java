/*
 * Asks for a player name and saves it with a score passed in the SCORE extra. A missing or zero
 * score finishes the Activity at once. Otherwise the title shows the points, and a non-empty
 * trimmed name is written with insertScore before finishing. No result is set, so the caller gets
 * Android's default RESULT_CANCELED.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.sysavan.mora.adapters.DbAdapter;

public class DialogSaveScoreActivity extends Activity {
	
	private DbAdapter mDbAdapter;
	private EditText mEditTextName;
	public static final String SCORE = "SCORE";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_score);
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        
        Intent i = getIntent();  
        // A missing extra also reads as 0, so it is handled the same as a zero score.
        final int points = i.getIntExtra(SCORE, 0);
        if(points == 0)
        	finish();
        
        // The points are appended to the title text, e.g. the title string followed by 42.
        setTitle(getResources().getString(R.string.dialogSaveScoreTitle)+points);
        
        mDbAdapter = new DbAdapter(this);
        // Opened writable because the save button inserts a row.
        mDbAdapter.open();
        
        mEditTextName = (EditText) findViewById(R.id.editTextName);
        
        Button btnSave = (Button) findViewById(R.id.btnSaveScore); 
        btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = mEditTextName.getText().toString().trim();
				
				if(name.length()>0){
					// Uses the points read in onCreate, which the listener captures as a final
					// value.
					mDbAdapter.insertScore(name, points);
					finish();
				}
				else {
					// The dialog stays open so the user can type a name.
					Toast.makeText(getBaseContext(), R.string.toastNoScoreName,  Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        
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

	@Override
	protected void onDestroy()
	{
	   mDbAdapter.close();
	   super.onDestroy();
	}
}
