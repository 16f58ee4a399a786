// Stand-in for Flurry Analytics' com.flurry.android.FlurryAgent (not served by any registry in this form).
// Keeps the sessions and events it is told in static fields and logs them, page views too.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/** Contexts whose session is open, in start order. */
	public static final List<Context> activeSessions = new ArrayList<Context>();
	/** Names of the logged events, in order. */
	public static final List<String> events = new ArrayList<String>();
	/** Open timed events: name to start time (ms). */
	public static final Map<String, Long> timedEvents = new HashMap<String, Long>();
	/** Durations (ms) of the ended timed events, by name. */
	public static final Map<String, Long> endedTimedEvents = new HashMap<String, Long>();

	private FlurryAgent() {
	}

	/**
	 * The key is ignored and nothing leaves the device here, unlike Flurry, which sends sessions
	 * and events to its service.
	 */
	public static synchronized void onStartSession(Context context, String key) {
		activeSessions.add(context);
		Log.d(TAG, "session start " + context.getClass().getName());
	}

	public static synchronized void onEndSession(Context context) {
		activeSessions.remove(context);
		Log.d(TAG, "session end " + context.getClass().getName());
	}

	public static void onPageView() {
		Log.d(TAG, "page view");
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, false);
	}

	public static synchronized void logEvent(String eventId, boolean timed) {
		events.add(eventId);
		if (timed) {
			timedEvents.put(eventId, System.currentTimeMillis());
		}
		Log.d(TAG, "event " + eventId + (timed ? " (timed)" : ""));
	}

	public static synchronized void endTimedEvent(String eventId) {
		Long start = timedEvents.remove(eventId);
		if (start != null) {
			endedTimedEvents.put(eventId, System.currentTimeMillis() - start);
		}
	}
}
