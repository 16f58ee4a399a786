/*
 * Supplies HyvesAPIHandler's OAuth consumer key and secret, and the optional backgrounds for the
 * Hyves screen.
 */
package com.sysavan.gemorolib.social.hyves;

public interface HyvesInterface {
	public Integer getBackgroundId();
	public Integer getButtonBackgroundId();
	public String getConsumerKey() throws HyvesException;
    public String getConsumerSecret() throws HyvesException;
}
