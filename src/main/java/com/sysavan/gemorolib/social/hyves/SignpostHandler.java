/*
 * Wraps the Signpost OAuth steps around one consumer, which is the state they share.
 * retrieveRequestTokenWithSignpost puts a request token into it, the user authorizes that token on
 * the returned page, and retrieveAccessTokenWithSignpost swaps it for an access token using the
 * verifier. After that, the same consumer signs each GET or POST. The calls must therefore run in
 * this order on one consumer instance.
 */
package com.sysavan.gemorolib.social.hyves;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import roboguice.util.Ln;

/**
 * OAuth steps and signed requests through Signpost. Every failure is logged and reported as null
 * (or false); a response is returned whatever its HTTP status.
 */
public final class SignpostHandler {

	private SignpostHandler() {
	}

	public static HttpResponse executeHttpGetWithSignpost(String url, CommonsHttpOAuthConsumer consumer) {
		return execute(new HttpGet(url), consumer);
	}

	public static HttpResponse executeHttpPostWithSignpost(String url, CommonsHttpOAuthConsumer consumer) {
		return execute(new HttpPost(url), consumer);
	}

	/**
	 * Gets a request token into the consumer.
	 *
	 * @return the authorization page URL to open, or null on failure
	 */
	public static String retrieveRequestTokenWithSignpost(CommonsHttpOAuthProvider provider, CommonsHttpOAuthConsumer consumer, String callbackUrl) {
		try {
			// The provider redirects to callbackUrl after authorization, and GenUtil.parseUrl
			// reads the verifier from that URL.
			return provider.retrieveRequestToken(consumer, callbackUrl);
		} catch (Exception e) {
			Ln.e(e);
			return null;
		}
	}

	/**
	 * Swaps the authorized request token in the consumer for an access token.
	 */
	public static boolean retrieveAccessTokenWithSignpost(CommonsHttpOAuthProvider provider, CommonsHttpOAuthConsumer consumer, String verifier) {
		try {
			provider.retrieveAccessToken(consumer, verifier);
			return true;
		} catch (Exception e) {
			Ln.e(e);
			return false;
		}
	}

	private static HttpResponse execute(HttpUriRequest request, CommonsHttpOAuthConsumer consumer) {
		try {
			// Signing reads the consumer's current token, so it must happen after the access token
			// is in place and before the request is sent.
			consumer.sign(request);
			// A new client is made for every call, so no connection or cookie state carries over
			// between requests.
			return new DefaultHttpClient().execute(request);
		} catch (Exception e) {
			Ln.e(e);
			return null;
		}
	}
}
