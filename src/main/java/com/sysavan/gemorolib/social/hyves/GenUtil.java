/*
 * Static helpers for the Hyves login: one encodes a value for a query string, one reads a callback
 * URL's query back into a Bundle, and one wipes the WebView cookies. None of them keeps state
 * between calls.
 */
package com.sysavan.gemorolib.social.hyves;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL and cookie helpers for the Hyves login.
 */
public final class GenUtil {

	private GenUtil() {
	}

	/**
	 * URL-encodes text (UTF-8) for a query parameter value.
	 */
	public static String encodeForURL(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch exists only
			// because the checked exception has to be handled.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Puts the decoded query parameters of a callback URL such as
	 * "connect://success?oauth_token=t&oauth_verifier=v" into a Bundle; scheme is the URL's scheme
	 * ("connect"). Another scheme or no query gives an empty Bundle.
	 */
	public static Bundle parseUrl(String url, String scheme) {
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url);
		// isHierarchical is checked before getQueryParameterNames, which throws on an opaque URI
		// such as "connect:x".
		if (scheme.equals(uri.getScheme()) && uri.isHierarchical()) {
			for (String name : uri.getQueryParameterNames()) {
				values.putString(name, uri.getQueryParameter(name));
			}
		}
		return values;
	}

	/**
	 * Removes all WebView cookies, so the next login page asks for the account again.
	 */
	public static void clearCookies(Context context) {
		// The sync manager is created first, because older Android versions require it before
		// CookieManager can be used.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}
}
