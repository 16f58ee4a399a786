/*
 * TextView that draws its text in the Chalkduster.ttf font from the app's assets. All three
 * constructors call init, so a view inflated from XML and one created in code get the same
 * typeface. In the layout editor the asset is not loaded, and the default font is kept.
 */
package com.sysavan.mora.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChalkdusterTextView extends TextView {

	/**
	 * Typeface made by init; each view creates its own from the asset, and the field stays null in
	 * edit mode.
	 */
	Typeface mTypeFace;
	
	public ChalkdusterTextView(Context context) {
		super(context);
		init();
	}

	public ChalkdusterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChalkdusterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Skip loading the font in the layout editor
	    if(!isInEditMode()) {
	        // Get type face from assets folder
	    	mTypeFace = Typeface.createFromAsset(getContext().getAssets(), "Chalkduster.ttf");
	        // Set the newly created type face object
	        setTypeface(mTypeFace); 
	    }
	}

	/**
	 * Only delegates to TextView; the font comes from setTypeface, not from drawing.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
