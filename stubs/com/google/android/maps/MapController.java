// Stand-in for the Google Maps v1 add-on's com.google.android.maps.MapController (not served by any registry):
// moves and zooms its MapView (at once, without animation).
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.moveTo(point, mapView.getZoomLevel());
	}

	/**
	 * Jumps at once here, unlike the Maps add-on, which animates the move.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Returns the zoom level now set, kept within 1..MapView.MAX_ZOOM. */
	public int setZoom(int zoomLevel) {
		mapView.moveTo(mapView.getMapCenter(), zoomLevel);
		return mapView.getZoomLevel();
	}

	public boolean zoomIn() {
		int old = mapView.getZoomLevel();
		return setZoom(old + 1) != old;
	}

	public boolean zoomOut() {
		int old = mapView.getZoomLevel();
		return setZoom(old - 1) != old;
	}
}
