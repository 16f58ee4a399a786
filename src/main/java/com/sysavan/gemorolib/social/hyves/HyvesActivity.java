/*
 * Lets the user edit text handed over in the Intent's EXTRA_TEXT and post it to Hyves. The
 * activity is its own HyvesInterface, taking the consumer key, consumer secret and backgrounds
 * from its meta-data, and its own OnHyvesStateChanged listener, passing itself to HyvesAPIHandler
 * each time. onCreate starts a login check. The handler's callbacks either set the loggedIn flag
 * or start the OAuth login, and the share button posts only once loggedIn is true.
 */
package com.sysavan.gemorolib.social.hyves;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.sysavan.gemorolib.ActivityMetaDataUtils;
import com.sysavan.gemorolib.BaseKeys;
import com.sysavan.gemorolib.R;
import com.sysavan.gemorolib.activities.SysavanActivity;
import com.sysavan.gemorolib.flurry.FlurryEvents;

public class HyvesActivity extends SysavanActivity implements HyvesInterface, OnHyvesStateChanged, View.OnClickListener, FlurryEvents, BaseKeys {
	
	private EditText edit;
	private Button btnCancel, btnWWW;
	private RelativeLayout contentLayout;
	
	private String www;
	/**
	 * volatile because onLogin and onLogout run on the handler's worker threads, while onClick
	 * reads the flag on the UI thread.
	 */
	private volatile boolean loggedIn = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hyves);

        www = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        edit = (EditText)findViewById(R.id.editTextHyvesMessage);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnWWW = (Button)findViewById(R.id.btnHyvesShare);
        contentLayout = (RelativeLayout)findViewById(R.id.hyvesContentLayout);
        
        Integer id = getBackgroundId();
        // A null or non-positive id leaves the layout's own background in place; the button
        // setting below follows the same rule.
        if (id!=null && id>0){
        	contentLayout.setBackgroundResource(id);
        }
        id = getButtonBackgroundId();
        if (id!=null && id>0){
        	btnCancel.setBackgroundResource(id);
        	btnWWW.setBackgroundResource(id);
        }
        
        edit.setText(www);
        
        // The check's outcome arrives later on a worker thread; until onLogin, pressing share only
        // shows the not-logged-in toast.
        HyvesAPIHandler.getInstance(this, this, this).checkLoggedIn();
        
	    btnCancel.setOnClickListener(this);
	    btnWWW.setOnClickListener(this);
    }
    
	@Override
	public String getScreenName() {
		return "Hyves activity";
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("Hyves");
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	private void postWWW() {
		// Posts the edited text, not the Intent text held in the field of the same name. toString
		// never returns null, so only the length decides.
		String www = edit.getText().toString();
		if (www!=null&&www.length()>0){
			HyvesAPIHandler.getInstance(this, this, this).executePostWWW(www);
			// The success toast and finish happen as soon as the background post starts, before
			// its result is known.
			Toast.makeText(this, R.string.hyvesPostCompleted, Toast.LENGTH_SHORT).show();
			finish();
		}else Toast.makeText(this, R.string.hyvesPostError, Toast.LENGTH_SHORT).show();
	}

	@Override
	public Integer getBackgroundId() {
		return ActivityMetaDataUtils.getInt(this, "BACKGROUND");
	}

	@Override
	public Integer getButtonBackgroundId() {
		return ActivityMetaDataUtils.getInt(this, "BUTTON_BACKGROUND");
	}

	@Override
	public String getConsumerKey() throws HyvesException {
		String value = ActivityMetaDataUtils.getString(this, "CONSUMER_KEY");
        // Throwing here makes the handler call onError, which shows a toast and closes this
        // screen.
        if (value == null || value.length() == 0) {
            throw new HyvesException("You must specify the CONSUMER_KEY in AndroidManifest.xml like: " +
            		"<meta-data android:name=\"CONSUMER_KEY\" android:value=\"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\"/>");
        }
        return value;
	}

	@Override
	public String getConsumerSecret() throws HyvesException {
		String value = ActivityMetaDataUtils.getString(this, "CONSUMER_SECRET");
        if (value == null || value.length() == 0) {
            throw new HyvesException("You must specify the CONSUMER_SECRET in AndroidManifest.xml like: " +
            		"<meta-data android:name=\"CONSUMER_SECRET\" android:value=\"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\"/>");
        }
        return value;
	}
	
	@Override
	public void onLogout() {
		loggedIn = false;
	}

	@Override
	public void onLogin() {
		loggedIn = true;
	}

	@Override
	public void needLogin() {
		loggedIn = false;
		// Called from a worker thread; retrieveRequestToken starts its own thread and shows the
		// login dialog on the UI thread.
		HyvesAPIHandler.getInstance(this, this, this).retrieveRequestToken();		
	}
	
	@Override
	public void onError(final int messageId) {
		// Callbacks come from worker threads, so the toast and finish are posted to the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(HyvesActivity.this, messageId, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
	    // Buttons are told apart by view id; clicks from any other view are ignored.
	    if (v.getId() == btnCancel.getId()) {
	    	finish();
	    } else if (v.getId() == btnWWW.getId()) {
	    	if (loggedIn) {
	    		postWWW();
	    	}else Toast.makeText(this, R.string.hyvesNotLoggedIn, Toast.LENGTH_SHORT).show();
	    }
	}
}
