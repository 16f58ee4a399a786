// Stand-in for the Google Maps v1 add-on's com.google.android.maps.Projection (not served by any registry):
// converts between map points and the MapView's pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** Fills out (a new Point if null) with the pixel of in, relative to the MapView's top-left. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
