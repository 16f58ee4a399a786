package com.sysavan.gemorolib.constants;

/**
 * All fields are public static but not final, so any code can change them at runtime. Coordinates
 * scale by 1000000, e.g. 52.370216 becomes 52370216. Times are in milliseconds: 5000 is 5 s, 60000
 * is 1 min, 900000 is 15 min.
 */
public class LocationConst {

	/** Multiply location values (lat / long) with this value to convert to Integer (x10e6) to Double */
	public static int COORDINATES_TO_INT = 1000000;

	/** Multiply location values (lat / long) with this value to convert to Float (x10e6) to Float */
	public static float COORDINATES_TO_INT_FLOAT = 1000000f;

	/**
	 * Minimum distance (in meters) between notifications while in the active status
	 */
	public static int ACTIVE_MIN_DISTANCE = 10;

	/**
	 * Minimum time between notifications while in the active status
	 */
	public static long ACTIVE_MIN_TIME = 5000l;

	/**
	 * Maximum time to wait for a valid reading
	 */
	public static long ACTIVE_MAX_TIME = 15 * 60l * 1000l;

	/**
	 * Minimum distance (in meters) between notifications while in the passive listening status
	 */
	public static int PASSIVE_MIN_DISTANCE = 30;

	/**
	 * Minimum time between notifications while in the passive listening status
	 */
	public static long PASSIVE_MIN_TIME = 60l * 1000l;

	/**
	 * Maximum time to wait for a valid reading
	 */
	public static long PASSIVE_MAX_TIME = 15 * 60l * 1000l;

	/** Provider key for constructed localtion */
	public static String CONSTRUCTED_LOCATION_PROVIDER = "CONSTRUCTED_LOCATION_PROVIDER";
}
