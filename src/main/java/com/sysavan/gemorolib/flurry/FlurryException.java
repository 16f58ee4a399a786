/*
 * Checked exception that carries only a message and is thrown when no Flurry key can be supplied.
 */
package com.sysavan.gemorolib.flurry;

public class FlurryException extends Exception {

	private static final long serialVersionUID = 1L;

	public FlurryException(final String message) {
		super(message);
	}

}
