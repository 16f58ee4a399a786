// Stand-in for the Google Maps v1 add-on's com.google.android.maps.OverlayItem (not served by any registry):
// a point on the map.
package com.google.android.maps;

public class OverlayItem {
	protected final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
