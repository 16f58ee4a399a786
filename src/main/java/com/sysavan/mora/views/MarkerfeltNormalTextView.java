/*
 * TextView that draws its text in the markerfeltnormal.ttf font from the app's assets. Each of the
 * three constructors loads the asset itself and applies it, so XML inflation and creation in code
 * behave the same. There is no edit-mode check, so the asset is loaded in the layout editor as
 * well.
 */
package com.sysavan.mora.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarkerfeltNormalTextView extends TextView {

	/**
	 * Typeface loaded by the constructor that built this view; each view creates its own.
	 */
	Typeface mTypeFace;
	
	public MarkerfeltNormalTextView(Context context) {
		super(context);
	    // Get type face from assets folder
	    mTypeFace = Typeface.createFromAsset(context.getAssets(), "markerfeltnormal.ttf");
	    // Set the newly created type face object
        setTypeface(mTypeFace);
	}

	public MarkerfeltNormalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	    // Get type face from assets folder
	    mTypeFace = Typeface.createFromAsset(context.getAssets(), "markerfeltnormal.ttf");
	    // Set the newly created type face object
        setTypeface(mTypeFace);
	}

	public MarkerfeltNormalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    // Get type face from assets folder
	    mTypeFace = Typeface.createFromAsset(context.getAssets(), "markerfeltnormal.ttf");
	    // Set the newly created type face object
        setTypeface(mTypeFace);
	}

	/**
	 * Only delegates to TextView; the font comes from setTypeface in the constructors.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
