/*
 * Holds the Robolectric shadows that give the framework the phone's behavior, plus the set-up that
 * HostRunner runs before each test. The activity shadows form an inheritance chain, so
 * ActivityGroup and TabActivity keep the getParent override while their own shadows replace
 * Robolectric's. The geocoder and the per-test GPS fix read the same list of places, one place per
 * line as name;latitude;longitude, so the fix is the first usable place in that list.
 */
package com.sysavan.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ResourcesManager;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.widget.TabHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The host's shadows (added to every test by HostRunner) and the phone's set-up. */
public class HostShadows {
	/** Empty shadows that displace Robolectric's fakes, so the real tab and activity-group code runs. */
	@Implements(TabHost.class)
	public static class HostTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class HostTabSpec {
	}

	/** Activity.getParent() gives the real parent (Robolectric's gives null). */
	@Implements(Activity.class)
	public static class HostActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// Reads the field straight from the real activity, so an activity embedded by a tab
			// host gets its group back.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * Extends HostActivity so that an ActivityGroup, and below it a TabActivity, keeps the
	 * getParent override.
	 */
	@Implements(ActivityGroup.class)
	public static class HostActivityGroup extends HostActivity {
	}

	@Implements(TabActivity.class)
	public static class HostTabActivity extends HostActivityGroup {
	}

	/** Needed by ActivityThread.performLaunchActivity for the tabs' embedded activities. */
	@Implements(SdkSandboxActivityAuthority.class)
	public static class HostSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			// Always false, so no launched activity is treated as an SDK sandbox activity.
			return false;
		}
	}

	/**
	 * On the phones the app was written for, one Resources served all of an app's screens, so a configuration
	 * (a locale) set on it reached the screens opened later, the tabs' activities too.
	 */
	@Implements(Resources.class)
	public static class HostResources extends ShadowResources {
		@RealObject
		Resources real;

		@Implementation
		protected void updateConfiguration(Configuration c, DisplayMetrics m) {
			// directlyOn runs the framework's own method rather than this shadow again, which
			// would recurse. Then the same configuration is applied to every Resources the
			// ResourcesManager holds, so screens already open also see it.
			Shadow.directlyOn(real, Resources.class, "updateConfiguration", ClassParameter.from(Configuration.class, c),
					ClassParameter.from(DisplayMetrics.class, m));
			ResourcesManager.getInstance().applyConfigurationToResources(c, null);
		}
	}

	/** Geocodes place names from the stand-in's data/places.txt. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Always reports that a geocoder backend exists, so callers that check first go on to
			// getFromLocationName.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws IOException {
			return places(name, max);
		}
	}

	/** The places named so (all if name is null), at most max. */
	static List<Address> places(String name, int max) throws IOException {
		// The file is read again on every call, so edits take effect without a restart.
		List<Address> l = new ArrayList<>();
		// The directory comes from the standin.dir property, or else the relative directory stubs.
		// A missing file throws NoSuchFileException, which is an IOException.
		for (String s : Files.readAllLines(new File(System.getProperty("standin.dir", "stubs"), "data/places.txt").toPath())) {
			String[] f = s.split(";");
			// A line is used only if it isn't a # comment, has exactly three fields and its first
			// field equals the trimmed name, ignoring case. The size test caps the result: with
			// max 1 and two matching lines, only the first is returned, and max 0 returns an empty
			// list.
			if (!s.startsWith("#") && f.length == 3 && (name == null || f[0].equalsIgnoreCase(name.trim())) && l.size() < max) {
				Address a = new Address(Locale.getDefault());
				a.setFeatureName(f[0]);
				a.setLocality(f[0]);
				// A malformed coordinate throws NumberFormatException, which ends the whole
				// lookup.
				a.setLatitude(Double.parseDouble(f[1]));
				a.setLongitude(Double.parseDouble(f[2]));
				l.add(a);
			}
		}
		return l;
	}

	/** Called in the sandbox before each test: the phone's location is on, with a GPS fix at the first place. */
	public static void phone() throws IOException {
		// The manifest's install-time permissions (INTERNET, network state) and the location the user allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		// The first usable place gives the fix. If there is none, get(0) throws, so every test
		// needs at least one valid line in places.txt.
		Address a = places(null, 1).get(0);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(a.getLatitude());
		loc.setLongitude(a.getLongitude());
		// The fix is stamped with the current wall-clock time, so its age is near zero when a test
		// reads it.
		loc.setTime(System.currentTimeMillis());
		lm.setLocationEnabled(true);
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}
}
