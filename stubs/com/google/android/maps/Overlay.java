// Stand-in for the Google Maps v1 add-on's com.google.android.maps.Overlay (not served by any registry):
// something drawn over the map that may take taps.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class Overlay {
	/** Called twice per frame by MapView: first with shadow true, then false. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at p on the map; true when handled (the overlays below then get none). */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/** Draws drawable with its bounds relative to (x, y); this stand-in draws no shadows. */
	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		if (shadow) {
			return;
		}
		canvas.save();
		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.restore();
	}
}
