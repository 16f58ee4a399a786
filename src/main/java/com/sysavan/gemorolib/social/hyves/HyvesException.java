/*
 * Checked exception, a SocialException with a message, thrown here when the Hyves consumer key or
 * secret is missing.
 */
package com.sysavan.gemorolib.social.hyves;

import com.sysavan.gemorolib.social.SocialException;

public class HyvesException extends SocialException {
    private static final long serialVersionUID = 1L;

    public HyvesException(String message)
    {
        super(message);
    }
}
