/*
 * A single static decoder with no state.
 */
package com.sysavan.gemorolib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Undoes escaping of text.
 */
public final class EscapeChars {

	private EscapeChars() {
	}

	/**
	 * Decodes a URL-encoded (UTF-8) text, e.g. "a%20b.png" becomes "a b.png" and "+" becomes a space.
	 * A malformed escape such as a lone "%" leaves the text unchanged.
	 */
	public static String fromURL(String aURLFragment) {
		try {
			return URLDecoder.decode(aURLFragment, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 not supported", e);
		} catch (IllegalArgumentException e) {
			return aURLFragment;
		}
	}
}
