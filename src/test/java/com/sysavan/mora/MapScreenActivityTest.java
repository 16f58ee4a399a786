/*
 * Drives the map tab under Robolectric. openMap seeds the stored position and country in the
 * default preferences, opens MainScreenActivity on tab 3 and takes its child MapScreenActivity.
 * settle then waits for the outlet download to finish. tapMarker turns a marker's GeoPoint into
 * pixels through the map's projection and sends a tap to the MapView. search goes through the menu
 * item and its dialog. The last test feeds location XML straight to LocationListXMLHandler and
 * checks the map's fallbacks.
 */
package com.sysavan.mora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.sysavan.host.HostRunner;
import com.sysavan.mora.objects.Caffes;
import com.sysavan.mora.xml.LocationListXMLHandler;

import java.io.StringReader;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

@RunWith(HostRunner.class)
public class MapScreenActivityTest
{
	/** Opens the map tab with the position and country stored as SyncService and the language screen store them. */
	private MapScreenActivity openMap(String lat, String lon, String country)
	{
		// commit() writes synchronously, so the values are stored before the activity is built and
		// reads them in setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(MapScreenActivity.CURRENT_LATITUDE, lat).putString(MapScreenActivity.CURRENT_LONGITUDE, lon)
				.putString("KEY_COUNTRY_CODE", country).commit();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainScreenActivity.class);
		// setup() runs the activity through create, start and resume. SET_CURRENT_TAB 3 opens the
		// tab whose child activity is cast to MapScreenActivity below.
		MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class, i.putExtra(MainScreenActivity.SET_CURRENT_TAB, 3)).setup().get();
		MapScreenActivity map = (MapScreenActivity) main.getCurrentActivity();
		settle(map);
		return map;
	}

	/** Lets the outlet download finish and the map lay out. */
	private static void settle(MapScreenActivity map)
	{
		// Runs at most 100 rounds. Each round advances the main looper by 100 ms and parks the
		// real thread for 100 ms, so the background download gets about ten seconds of wall time.
		// It stops as soon as the progress bar is hidden.
		for (int i = 0; i < 100; i++, LockSupport.parkNanos(100000000L))
		{
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (map.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE)
				break;
		}
		// One more idle after the bar hides lets posted layout and overlay work run before the
		// test reads the map.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Degrees to the map's micro-degrees, truncated as the app does. */
	private static GeoPoint point(double lat, double lon)
	{
		// The cast truncates toward zero, so a product that lands just below a whole number drops
		// one micro-degree, the same way the app's own conversion does.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	private static MapView mapView(MapScreenActivity map)
	{
		return (MapView) map.findViewById(R.id.mapview);
	}

	/** Taps just above the marker's point, on the marker. */
	private static void tapMarker(MapView m, GeoPoint p)
	{
		// The assertion keeps y above 10 so that the tap 10 px higher still lands inside the view.
		Point px = m.getProjection().toPixels(p, null);
		assertTrue("marker on screen: " + px, px.x > 0 && px.x < m.getWidth() && px.y > 10 && px.y < m.getHeight());
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same time and spot make a tap. It is sent 10 px above the point
		// because the marker is drawn above its point.
		m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y - 10, 0));
		m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, px.x, px.y - 10, 0));
	}

	private static String text(MapScreenActivity map, int id)
	{
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	@Test
	public void mapTabShowsOutletsThenPopupThenDetailsAndBackClosesEachInTurn()
	{
		MapScreenActivity map = openMap("52.3702", "4.8952", "NL");
		MapView m = mapView(map);
		assertEquals(point(52.3702, 4.8952), m.getMapCenter());
		assertEquals(2, m.getOverlays().size()); // own position, then the outlets
		// Index 1 is the outlet overlay, built from the three outlets the download returns for
		// this position.
		ItemizedOverlay<?> outlets = (ItemizedOverlay<?>) m.getOverlays().get(1);
		assertEquals(3, outlets.size());

		tapMarker(m, outlets.getItem(1).getPoint());
		// The popup is looked up by the layout's resource id, which is the id the popup view is
		// given inside the MapView.
		View popup = m.findViewById(R.layout.map_popup);
		assertEquals("Cafetaria Museumplein", ((TextView) popup.findViewById(R.id.textViewName)).getText().toString());

		// Clicking the popup opens the outlet's details inside the same activity, which is why the
		// texts are read from map.
		popup.performClick();
		assertEquals("Cafetaria Museumplein", text(map, R.id.textViewName));
		assertEquals("Van Baerlestraat", text(map, R.id.textViewAddress));
		assertEquals("1071 AR    Amsterdam", text(map, R.id.textViewPostalCode));
		assertEquals("020-5550102", text(map, R.id.textViewPhone));
		map.findViewById(R.id.btnCall).performClick();
		Intent dial = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dashes are dropped from the dialled number: "020-5550102" becomes "tel:0205550102".
		assertEquals("tel:0205550102", dial.getDataString());

		// Each back press closes one layer in turn: the details first, then the popup, and on the
		// third press the activity finishes.
		map.onBackPressed();
		assertNull(map.findViewById(R.id.textViewPhone));
		assertNotNull(m.findViewById(R.layout.map_popup));
		map.onBackPressed();
		assertNull(m.findViewById(R.layout.map_popup));
		map.onBackPressed();
		assertTrue(map.isFinishing());
	}

	@Test
	public void mapSearchCentresOnTheOutletsOfAPlaceOrToastsAndRecentSearchesAreServed()
	{
		MapScreenActivity map = openMap("52.3702", "4.8952", "NL");
		MapView m = mapView(map);
		// The outlets around the place; the map centres on the middle of their bounding box.
		search(map, "Amsterdam");
		// max and min are the corners of the bounding box around the outlets found for the place.
		// For latitudes 52.3731 and 52.3600, the centre is their integer mean, about 52.36655.
		GeoPoint max = point(52.3731, 4.8967), min = point(52.3600, 4.8852);
		assertEquals(new GeoPoint((max.getLatitudeE6() + min.getLatitudeE6()) / 2, (max.getLongitudeE6() + min.getLongitudeE6()) / 2), m.getMapCenter());
		// The last overlay is taken because the search can leave more overlays on the map than the
		// two seen at start.
		ItemizedOverlay<?> outlets = (ItemizedOverlay<?>) m.getOverlays().get(m.getOverlays().size() - 1);
		tapMarker(m, outlets.getItem(2).getPoint());
		assertEquals("Snackhoek Rembrandtplein", ((TextView) m.findViewById(R.layout.map_popup).findViewById(R.id.textViewName)).getText().toString());

		// The toast count is taken first, so the test can check that exactly one new toast appears
		// for a place with no outlets.
		int toasts = ShadowToast.shownToastCount();
		search(map, "Atlantis");
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(map.getString(R.string.toastNoResutsOnMap), ShadowToast.getTextOfLatestToast());

		// SearchRecentSuggestions saves queries on a background thread, so the loop below polls
		// the provider up to 50 times, 100 ms apart, until a row appears.
		new SearchRecentSuggestions(map, MapSearchRecentSuggestionsProvider.AUTHORITY, MapSearchRecentSuggestionsProvider.MODE)
				.saveRecentQuery("Amsterdam", null);
		Cursor c = null;
		for (int i = 0; i < 50 && (c == null || c.getCount() == 0); i++, LockSupport.parkNanos(100000000L)) // saved on a thread
			c = map.getContentResolver().query(Uri.parse("content://" + MapSearchRecentSuggestionsProvider.AUTHORITY + "/search_suggest_query"),
					null, null, new String[] { "Amst" }, null);
		// "Amst" is passed as the selection argument, the typed prefix that the provider matches
		// saved queries against.
		assertTrue(c.moveToFirst());
		assertEquals("Amsterdam", c.getString(c.getColumnIndex("suggest_text_1")));
	}

	/** The menu's search item, a place name typed in the dialog, its search button. */
	private static void search(MapScreenActivity map, String place)
	{
		// The dialog's custom view holds the place field as its first child. The positive button
		// runs the search, and settle waits for the result.
		map.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemSearch));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).setText(place);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(map);
	}

	@Test
	public void rulesTheMapRestsOn() throws Exception
	{
		// Each item's attributes fill an outlet; absent ones keep the defaults.
		LocationListXMLHandler h = new LocationListXMLHandler(RuntimeEnvironment.getApplication());
		// The second item carries only an id, which shows what an item with missing attributes
		// turns into.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<items><item id=\"7\" code=\"BE\" geolat=\"50.5\""
				+ " geolon=\"4.25\" fullname=\"F\" address=\"A\" houseno=\"9\" zipcode=\"1000\" city=\"C\" phone=\"02-1\"/><item id=\"8\"/></items>")), h);
		assertEquals(2, h.size());
		Caffes c = h.getList().get(0);
		assertEquals("7 BE 50.5 4.25 F A 9 1000 C 02-1", c.Id + " " + c.Code + " " + c.Latitude + " " + c.Longitude + " " + c.FullName + " "
				+ c.Address + " " + c.HouseNo + " " + c.Zipcode + " " + c.City + " " + c.Phone);
		// The absent city stays blank, which gives the double space, and the absent latitude stays
		// 0.0.
		assertEquals("8  0.0", h.getList().get(1).Id + " " + h.getList().get(1).City + " " + h.getList().get(1).Latitude);

		// A stored position that can't be parsed centres the map on 52, 5.
		assertEquals(new GeoPoint(52000000, 5000000), mapView(openMap("unknown", "4.8952", "NL")).getMapCenter());

		// The call button is for NL only.
		MapScreenActivity map = openMap("50.8503", "4.3517", "BE");
		// A Belgian outlet still shows its phone number, but the call button is GONE.
		ItemizedOverlay<?> outlets = (ItemizedOverlay<?>) mapView(map).getOverlays().get(1);
		tapMarker(mapView(map), outlets.getItem(0).getPoint());
		mapView(map).findViewById(R.layout.map_popup).performClick();
		assertEquals("02-5550109", text(map, R.id.textViewPhone));
		assertEquals(View.GONE, map.findViewById(R.id.btnCall).getVisibility());
	}
}
