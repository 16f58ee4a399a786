/*
 * Runs the Hyves OAuth login and the two signed calls that follow it, through one shared instance.
 * Each public operation starts its own thread and reports back through OnHyvesStateChanged, so
 * listener methods are called off the UI thread. checkLoggedIn tests a stored token with a signed
 * friends.get call or asks for login. retrieveRequestToken gets a request token and opens
 * LoginDialog, whose redirect reaches OnLoginComplete; that exchanges the verifier for an access
 * token and saves it in the "hyves-sessions" preferences. executePostWWW and executeLogout sign
 * with whatever consumer an earlier check or login left in the field.
 */
package com.sysavan.gemorolib.social.hyves;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sysavan.gemorolib.R;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public final class HyvesAPIHandler {
	
	private static HyvesAPIHandler instance = null;
	
	/**
	 * Replaced by each check or login thread. The provider is set only by retrieveRequestToken,
	 * and OnLoginComplete uses both values from that same run.
	 */
	private CommonsHttpOAuthConsumer consumer = null;
    private CommonsHttpOAuthProvider provider = null;
	
	/**
	 * Rebound by every getInstance call, so callbacks go to the activity that asked most recently.
	 */
	private HyvesInterface hyves;
	private Activity activity;
	private OnHyvesStateChanged hyvesStateChanged;
	
	private HyvesAPIHandler(Activity activity, HyvesInterface hyves, OnHyvesStateChanged hyvesStateChanged) {
		this.hyves = hyves;
		this.activity = activity;
		this.hyvesStateChanged = hyvesStateChanged;
	}
	
	/**
	 * One instance keeps the OAuth consumer; each call binds it to the calling activity and
	 * listeners, so a later screen gets the callbacks.
	 */
	public static HyvesAPIHandler getInstance(Activity activity, HyvesInterface hyves, OnHyvesStateChanged hyvesStateChanged) {
		if (instance==null)
			instance = new HyvesAPIHandler(activity, hyves, hyvesStateChanged);
		instance.activity = activity;
		instance.hyves = hyves;
		instance.hyvesStateChanged = hyvesStateChanged;
		return instance;
	}
	
    public void checkLoggedIn() {
        new Thread() {
            public void run() {
                SharedPreferences prefs = activity.getSharedPreferences("hyves-sessions", Context.MODE_PRIVATE);
                String token = prefs.getString("hyves_oauth_token", null);
                String secret = prefs.getString("hyves_oauth_token_secret", null);
                // Both the token and its secret must be stored; if either is missing, needLogin is
                // called and no network call is made.
                if (token!=null && secret!=null) {
                    try {
                        // getConsumerKey and getConsumerSecret throw HyvesException when the
                        // meta-data is missing, which ends in onError below.
                        consumer = new CommonsHttpOAuthConsumer(hyves.getConsumerKey(), hyves.getConsumerSecret());
                        consumer.setTokenWithSecret(token, secret);
                        HttpResponse response = SignpostHandler.executeHttpGetWithSignpost("https://data.hyves-api.nl/?ha_method=friends.get&ha_version=2.0&ha_format=json&ha_fancylayout=false", consumer);
                        // Only HTTP 200 counts as logged in. A null response or any other status
                        // reports onLogout, and the stored token is left in the preferences.
                        if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                            hyvesStateChanged.onLogin();
                        } else hyvesStateChanged.onLogout();                                
                    } catch (HyvesException e) {
                        e.printStackTrace();
                        hyvesStateChanged.onError(R.string.hyvesErrorCouldNotRetrieveHost);
                    }                   
                } else {
                    hyvesStateChanged.needLogin();             
                }
            }
        }.start();
    }

    public void retrieveRequestToken() {
        new Thread() {
            public void run() {
                try {
                    consumer = new CommonsHttpOAuthConsumer(hyves.getConsumerKey(), hyves.getConsumerSecret());
                    // The three URLs are the request-token, access-token and authorize endpoints.
                    // The request-token URL lists the API methods (users.get, friends.get,
                    // wwws.create) the token is asked for.
                    provider = new CommonsHttpOAuthProvider("https://data.hyves-api.nl/?strict_oauth_spec_response=true&methods=users.get,friends.get,wwws.create&ha_method=auth.requesttoken&ha_version=2.0",
                            "https://data.hyves-api.nl/?strict_oauth_spec_response=true&ha_method=auth.accesstoken&ha_version=2.0",
                            "https://www.hyves.nl/mini/api/authorize/");

                    final String authUrl = SignpostHandler.retrieveRequestTokenWithSignpost(provider, consumer, "connect://success");
                    if (authUrl == null) {
                        // something went wrong, report the error
                    	hyvesStateChanged.onError(R.string.hyvesErrorCouldNotRetrieveHost);
                    } else activity.runOnUiThread(new Runnable() {
                        public void run() {
                            new LoginDialog(activity, authUrl, new OnLoginComplete()).show();                                                   
                        }
                    });
                } catch (HyvesException e) {
                    e.printStackTrace();
                    hyvesStateChanged.onError(R.string.hyvesErrorCouldNotRetrieveHost);
                }
            }
        }.start();
    }
    
    /**
     * An inner class, so loginComplete works on this handler's provider and consumer, the ones
     * that produced the authorize URL.
     */
    public class OnLoginComplete {

        public void loginComplete(Bundle values) {
            // Taken from the redirect parameters that LoginDialog parsed; it can be null if the
            // redirect carried no oauth_verifier.
            final String verifier = values.getString("oauth_verifier");
            new Thread() {
                public void run() {
                    boolean succeeded = SignpostHandler.retrieveAccessTokenWithSignpost(provider, consumer, verifier);
                    if (succeeded) {
                    	// onLogin fires before the token is written, so a check started from the
                    	// callback could still find old preferences.
                    	hyvesStateChanged.onLogin();
                        // store the access token in the shared preferences
                        SharedPreferences.Editor editor = activity.getSharedPreferences("hyves-sessions", Context.MODE_PRIVATE).edit();
                        editor.putString("hyves_oauth_token", consumer.getToken());
                        editor.putString("hyves_oauth_token_secret", consumer.getTokenSecret());
                        // The user id comes from the extra parameters in the access-token
                        // response, read through the provider.
                        editor.putString("user_id", provider.getResponseParameters().getFirst("userid"));
                        // commit writes synchronously, which is acceptable here because this is a
                        // worker thread.
                        editor.commit();
                    }                            
                }
            }.start();
        }
    }
    
    public void executePostWWW(final String www) {
        new Thread() {
            public void run() {
                // The user's text is URL-encoded and sent as the emotion parameter. Visibility is
                // fixed at friends_of_friends.
                String wwwPost = "https://data.hyves-api.nl/?ha_method=wwws.create&visibility=friends_of_friends&ha_version=2.0&ha_format=json&ha_fancylayout=false&emotion="
                        + GenUtil.encodeForURL(www);
                if (SignpostHandler.executeHttpPostWithSignpost(wwwPost, consumer) == null) {
                }
            }
        }.start();
    }

    public void executeLogout() {
        new Thread() {
            public void run() {
                // Local state is cleared only when the revoke call returns a response. With a null
                // response, the token stays stored and no callback fires.
                if (SignpostHandler.executeHttpGetWithSignpost("https://data.hyves-api.nl/?ha_method=auth.revokeSelf&ha_version=2.0&ha_format=json", consumer) != null) {
                	hyvesStateChanged.onLogout();
                    GenUtil.clearCookies(activity);
                    // remove the token and secret from the shared preferences
                    SharedPreferences.Editor editor = activity.getSharedPreferences("hyves-sessions", Context.MODE_PRIVATE).edit();
                    // user_id, written at login, is left in place.
                    editor.remove("hyves_oauth_token");
                    editor.remove("hyves_oauth_token_secret");
                    editor.commit();
                }
            }
        }.start();
    }

}
