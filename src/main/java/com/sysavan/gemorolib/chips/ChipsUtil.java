package com.sysavan.gemorolib.chips;

import android.os.Build;

/**
 * Utility methods for Chips
 */
public class ChipsUtil {

	/**
	 * Whether contact chips are supported
	 */
	public static boolean supportsChipsUi() {
		// Returns false on every release below API level 14.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
