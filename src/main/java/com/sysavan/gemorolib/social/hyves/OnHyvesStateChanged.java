/*
 * Callbacks that HyvesAPIHandler calls from its worker threads to report login state, errors, or
 * that login is needed.
 */
package com.sysavan.gemorolib.social.hyves;

public interface OnHyvesStateChanged {
	
	public void onLogout();
	public void onError(int messageId);
	public void onLogin();
	public void needLogin();
}
