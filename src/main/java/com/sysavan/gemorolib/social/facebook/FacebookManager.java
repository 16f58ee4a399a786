/*
 * Posts a message's fields to the user's Facebook wall through the Facebook SDK's stream.publish
 * dialog, and logs in first when there is no valid session. The constructor reads the app id from
 * the application's manifest meta-data and fails with FacebookException if it is missing.
 * saveToWall chooses between posting straight away and logging in, then posting. After authorize,
 * the hosting activity forwards its onActivityResult to authorizeCallback so the login listener
 * runs and the post follows. clearCredentials starts an asynchronous logout whose outcome is not
 * reported.
 */
package com.sysavan.gemorolib.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.flurry.android.FlurryAgent;
import com.sysavan.gemorolib.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookManager {
    /**
     * publish_stream is the only permission asked for at login, which is what the wall post needs.
     */
    private static final String[] PERMISSIONS =
            new String[] { "publish_stream" };

    private final Activity activity;
    private Facebook facebook = null;
    private final FacebookMessage message;

    public FacebookManager(Activity activity, FacebookMessage message) throws FacebookException {
        // Must be assigned before getAppId runs below, because getAppId reads the package manager
        // and package name through this activity.
        this.activity = activity;
        this.message = message;
        try {
            this.facebook = new Facebook(getAppId());
        } catch (FacebookException e) {
            // The exception passes to the caller, so no manager exists without an app id.
            throw e;
        }
    }     

    public void saveToWall() {
        // An expired or absent session takes the login path; postToWall is reached only from its
        // listener.
        if (!facebook.isSessionValid()) {
            loginAndPostToWall();
        } else {
            postToWall();
        }
    }
    
    public void loginAndPostToWall() {
        // The activity code is the SDK's FORCE_DIALOG_AUTH constant. Only onComplete acts; errors
        // and cancel end the flow silently.
        facebook.authorize(this.activity, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH,
                new Facebook.DialogListener() {
                    public void onComplete(Bundle values) {
                    	// After login, a post is made only when the description is non-null and
                    	// non-empty. A message with just a name or link is logged in for but not
                    	// posted.
                    	if (message!=null&&message.getDescription()!=null&&message.getDescription().length()>0){
                    		postToWall();
                    	}

                    }

                    public void onFacebookError(FacebookError error){}
                    public void onError(DialogError e) {}
                    public void onCancel() {}
                });
    }

    /**
     * Hands the login activity's result on to the Facebook client, which then calls the login listener;
     * the caller's onActivityResult passes its arguments here.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    public void postToWall() {
    	// The Flurry event is logged before the null check, so it counts attempts even when there
    	// is nothing to post.
    	FlurryAgent.logEvent("Facebook");
    	if (this.message!=null){
            Bundle parameters = new Bundle();
            // Each of the five fields is added only when it is non-null and non-empty, so blank
            // fields are left out of the dialog rather than sent as empty strings.
            if (message.getName()!=null&&message.getName().length()>0){
                parameters.putString("name", message.getName());
            }
            if (message.getLink()!=null&&message.getLink().length()>0){
                parameters.putString("link", message.getLink());
            }
            if (message.getCaption()!=null&&message.getCaption().length()>0){
                parameters.putString("caption", message.getCaption());
            }
            if (message.getDescription()!=null&&message.getDescription().length()>0){
                parameters.putString("description", message.getDescription());
            }
            if (message.getPicture()!=null&&message.getPicture().length()>0){
                parameters.putString("picture", message.getPicture());
            }
            // The SDK shows the publish dialog. Success and Facebook errors get a toast, while a
            // DialogError or a cancel is only logged.
            facebook.dialog(this.activity, "stream.publish", parameters, new Facebook.DialogListener() {
				
				@Override
				public void onFacebookError(FacebookError e) {
					Log.e("FacebookActivity", "onFacebookError " + e);
					Toast.makeText(activity.getApplicationContext(), R.string.onFacebookError, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onError(DialogError e) {
					Log.e("FacebookActivity", "onError " + e);
			     	
				}
				
				@Override
				public void onComplete(Bundle values) {
					Log.e("FacebookActivity", "onFacebookComplete ");
					Toast.makeText(activity.getApplicationContext(), R.string.onFacebookComplete, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onCancel() {
					Log.e("FacebookActivity", "onFacebookCancel ");
				}
			});
    	}

    }
    
    public void clearCredentials() {
        // Tells listeners registered with SessionEvents that logout has begun before the
        // asynchronous request is sent.
        SessionEvents.onLogoutBegin();
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
        // Runs on the runner's background thread. Every callback is empty, so neither success nor
        // failure reaches the user.
        asyncRunner.logout(this.activity, new AsyncFacebookRunner.RequestListener() {
            @Override
            public void onComplete(String response, final Object state) {}
            @Override
            public void onIOException(IOException e, final Object state) {}
            @Override
            public void onFileNotFoundException(FileNotFoundException e, final Object state) {}
            @Override
            public void onMalformedURLException(MalformedURLException e, final Object state) {}
            @Override
            public void onFacebookError(FacebookError e, final Object state) {}
        });
    }

    public String getAppId() throws FacebookException {
        // Starts as empty rather than null, so a NameNotFoundException, which leaves it unchanged,
        // falls into the same check below and raises the same FacebookException.
        String value = "";
        try {
            ApplicationInfo ai = this.activity.getPackageManager().getApplicationInfo(this.activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A manifest with no meta-data at all gives a null bundle, which is treated like a
            // missing key.
            value = bundle == null ? null : bundle.getString("FACEBOOK_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (value == null || value.length() == 0) {
            throw new FacebookException(
                    "You must specify the FACEBOOK_APPID in AndroidManifest.xml like: "
                            + "<meta-data android:name=\"FACEBOOK_APPID\" android:value=\"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\"/>");
        }
        return value;
    }
}
