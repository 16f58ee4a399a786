/*
 * ListView whose onDraw tilts the canvas by 2 degrees and shifts it, without calling the
 * superclass onDraw.
 */
package com.sysavan.mora.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

public class RotatedListView extends ListView {

	public RotatedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RotatedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotatedListView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rotates 2 degrees counterclockwise about the canvas origin, then moves 2 px left and 5
		// px down.
		canvas.rotate(-2);
		canvas.translate(-2, 5);
	}

}
