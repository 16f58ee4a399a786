/*
 * Holds its constants in nested holders that cannot be instantiated.
 */
package com.sysavan.gemorolib.social;

/**
 * Constants shared by the social network helpers.
 */
public final class SocialGlobals {

	private SocialGlobals() {
	}

	/**
	 * Size of the login dialog as {width, height} in dp; callers multiply by the display density.
	 */
	public static final class LoginDialogGUI {
		/**
		 * At density 1.5 the portrait size becomes 420 by 630 pixels.
		 */
		public static final float[] DIMENSIONS_PORTRAIT = { 280, 420 };
		public static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };

		private LoginDialogGUI() {
		}
	}
}
