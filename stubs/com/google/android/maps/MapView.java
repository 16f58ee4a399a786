// Stand-in for the Google Maps v1 add-on's com.google.android.maps.MapView (not served by any registry).
// A plain map without tiles: a background, the overlays drawn in a linear projection of micro-degrees to pixels
// around the centre (256 * 2^zoom pixels per 360 degrees), child views placed at map points or view pixels,
// and a tap handed to the overlays, topmost first.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no map tiles and never pans on a drag here, unlike the Maps add-on's MapView, which loads
 * tiles and scrolls with the finger.
 */
public class MapView extends ViewGroup {
	static final int MAX_ZOOM = 21;
	private static final int BACKGROUND = Color.rgb(0xE8, 0xE4, 0xD8);

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new LinearProjection();
	private final int touchSlop;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private ZoomControls zoomControls;
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	static double pixelsPerMicroDegree(int zoomLevel) {
		return 256.0 * (1 << zoomLevel) / 360e6;
	}

	void moveTo(GeoPoint point, int zoomLevel) {
		center = point;
		zoom = Math.max(1, Math.min(MAX_ZOOM, zoomLevel));
		requestLayout();
		invalidate();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** Shows + and - buttons at the bottom centre of the map. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					controller.zoomIn();
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					controller.zoomOut();
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0,
					LayoutParams.BOTTOM_CENTER));
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	/** A press and release within the touch slop is a tap, handed to the overlays from the top one down. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				List<Overlay> current = new ArrayList<Overlay>(overlays);
				for (int i = current.size() - 1; i >= 0; i--) {
					if (current.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point anchor = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (child == zoomControls) {
				anchor.set(getWidth() / 2, getHeight());
			} else if (lp.mode == LayoutParams.MODE_MAP) {
				projection.toPixels(lp.point, anchor);
				anchor.offset(lp.x, lp.y);
			} else {
				anchor.set(lp.x, lp.y);
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = anchor.x;
			int top = anchor.y;
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.RIGHT:
				left -= w;
				break;
			case Gravity.CENTER_HORIZONTAL:
				left -= w / 2;
				break;
			default:
				break;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.BOTTOM:
				top -= h;
				break;
			case Gravity.CENTER_VERTICAL:
				top -= h / 2;
				break;
			default:
				break;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, 0, 0, LayoutParams.TOP_LEFT);
	}

	/**
	 * Linear in micro-degrees here, unlike the add-on's Mercator projection, so points far from
	 * the centre in latitude land elsewhere than on a real map. At zoom 1 one pixel spans 360e6 /
	 * 512 = 703,125 micro-degrees.
	 */
	private class LinearProjection implements Projection {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double scale = pixelsPerMicroDegree(zoom);
			out.set((int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - (double) center.getLongitudeE6()) * scale),
					(int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - (double) center.getLatitudeE6()) * scale));
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double scale = pixelsPerMicroDegree(zoom);
			return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / scale),
					(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / scale));
		}
	}

	/** Places a child at a map point (MODE_MAP, offset by x, y pixels) or at view pixels (MODE_VIEW). */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public int mode;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			this(width, height, point, 0, 0, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_MAP;
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_VIEW;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
