// Stand-in for the Google Maps v1 add-on's com.google.android.maps.ItemizedOverlay (not served by any registry):
// draws a marker per item and hands a tap on a marker to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** How far (dp) outside a marker's bounds a tap still hits it. */
	private static final int HIT_SLOP_DP = 8;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the drawable's bounds so that its bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		drawable.setBounds(-w / 2, -h, w - w / 2, 0);
		return drawable;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items through size() and createItem(i); call it whenever they change. */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	/** A tap on item index; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Always draws the default marker here, unlike the Maps add-on, which uses an item's own
	 * marker when it has one.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		Point point = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), point);
			drawAt(canvas, defaultMarker, point.x, point.y, shadow);
		}
	}

	/** Hands the tap to onTap(index) of the nearest item whose marker (plus a few pixels) holds it. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		int slop = (int) (HIT_SLOP_DP * mapView.getResources().getDisplayMetrics().density);
		Point point = new Point();
		Rect area = new Rect();
		int best = -1;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			projection.toPixels(item.getPoint(), point);
			area.set(defaultMarker.getBounds());
			area.offset(point.x, point.y);
			area.inset(-slop, -slop);
			if (area.contains(tap.x, tap.y)) {
				long dx = tap.x - area.centerX();
				long dy = tap.y - area.centerY();
				if (dx * dx + dy * dy < bestDistance) {
					bestDistance = dx * dx + dy * dy;
					best = i;
				}
			}
		}
		return best >= 0 && onTap(best);
	}
}
