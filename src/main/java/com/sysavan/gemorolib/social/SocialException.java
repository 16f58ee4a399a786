/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.sysavan.gemorolib.social;

/**
 * Checked base of the errors raised by the social network helpers.
 */
public class SocialException extends Exception {
	private static final long serialVersionUID = 1L;

	public SocialException(String message) {
		super(message);
	}
}
