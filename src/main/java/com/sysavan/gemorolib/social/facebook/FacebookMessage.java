/*
 * Immutable value object: the five strings are fixed in the constructor and only read back through
 * the getters. The constructor does not check them, so any of them may be null or empty.
 */
package com.sysavan.gemorolib.social.facebook;

/**
 * The fields of a stream.publish post; FacebookManager sends only the non-empty ones.
 */
public class FacebookMessage {
	private final String name;
	private final String link;
	private final String caption;
	private final String description;
	private final String picture;

	public FacebookMessage(String name, String link, String caption, String description, String picture) {
		this.name = name;
		this.link = link;
		this.caption = caption;
		this.description = description;
		this.picture = picture;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getCaption() {
		return caption;
	}

	public String getDescription() {
		return description;
	}

	public String getPicture() {
		return picture;
	}
}
