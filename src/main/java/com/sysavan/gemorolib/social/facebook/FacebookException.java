/*
 * Checked exception with only a message; FacebookManager throws it when no Facebook app id is
 * configured.
 */
package com.sysavan.gemorolib.social.facebook;

public class FacebookException extends Exception {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
