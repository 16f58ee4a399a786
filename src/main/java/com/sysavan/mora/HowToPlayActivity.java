/*
 * Shows the how-to-play screen: onCreate finds four text views in the howtoplay layout, wraps each
 * matching explanation string in a SpannableString with a bullet mark, and sets it as that view's
 * text. onStart and onStop bracket the visible period with a FlurryAgent analytics session,
 * opening it when the screen becomes visible and ending it when it is hidden.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class HowToPlayActivity extends Activity
{
	private TextView tv_bullet_1;
	private TextView tv_bullet_2;
	private TextView tv_bullet_3;
	private TextView tv_bullet_4;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howtoplay);
		
		tv_bullet_1 = (TextView) findViewById(R.id.howtoplay_bullet_1);
		tv_bullet_2 = (TextView) findViewById(R.id.howtoplay_bullet_2);
		tv_bullet_3 = (TextView) findViewById(R.id.howtoplay_bullet_3);
		tv_bullet_4 = (TextView) findViewById(R.id.howtoplay_bullet_4);
		
		// getText rather than getString keeps any styling in the string resource, and the
		// SpannableString carries it alongside the bullet.
		CharSequence text1 = getText(R.string.gameExplanation_bullet_1);
		CharSequence text2 = getText(R.string.gameExplanation_bullet_2);
		CharSequence text3 = getText(R.string.gameExplanation_bullet_3);
		CharSequence text4 = getText(R.string.gameExplanation_bullet_4);
		
		SpannableString spannable1 = new SpannableString(text1);
		SpannableString spannable2 = new SpannableString(text2);
		SpannableString spannable3 = new SpannableString(text3);
		SpannableString spannable4 = new SpannableString(text4);
		
		// The span runs from index 0 to the text's length, so the whole string is one bulleted
		// item; 15 is the gap in pixels between bullet and text.
		spannable1.setSpan(new BulletSpan(15), 0, text1.length(), 0);
		spannable2.setSpan(new BulletSpan(15), 0, text2.length(), 0);
		spannable3.setSpan(new BulletSpan(15), 0, text3.length(), 0);
		spannable4.setSpan(new BulletSpan(15), 0, text4.length(), 0);
		
		tv_bullet_1.setText(spannable1);
		tv_bullet_2.setText(spannable2);
		tv_bullet_3.setText(spannable3);
		tv_bullet_4.setText(spannable4);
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
		// Ends the session begun in onStart, so each start has one matching end.
		FlurryAgent.onEndSession(this);
	}
}
