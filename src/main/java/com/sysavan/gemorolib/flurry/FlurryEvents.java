/*
 * Holds shared strings that name user sharing events and the keys for a promoted app and its
 * package. Interface fields are implicitly public, static and final.
 */
package com.sysavan.gemorolib.flurry;

public interface FlurryEvents {

	// User Events
	static final String EVENT_FACEBOOK = "Facebook";
	static final String EVENT_TWITTER = "Twitter";
	static final String EVENT_HYVES = "Hyves";
	static final String EVENT_SHARE = "ShareDialog";
	static final String EVENT_APP = "OtherApp";

	static final String PROMOTED_APP = "PromotedApp";
	static final String PACKAGE = "Package";

}
