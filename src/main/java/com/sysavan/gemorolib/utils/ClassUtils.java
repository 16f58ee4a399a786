/*
 * For a nested class the outer name is dropped too, and an anonymous class gives an empty name.
 */
package com.sysavan.gemorolib.utils;

/**
 * Class name helpers.
 */
public final class ClassUtils {

	private ClassUtils() {
	}

	/**
	 * @return the name without its package, e.g. "VideoPlayerActivity"
	 */
	public static String getClassName(Class<?> clazz) {
		return clazz.getSimpleName();
	}
}
