/*
 * Text view whose three constructors each load Verdana.ttf from the app's assets and apply it.
 * Each instance creates its own Typeface, which is kept in mTypeFace. Drawing is left to TextView.
 */
package com.sysavan.gemorolib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerdanaTextView extends TextView {
    Typeface mTypeFace;

    public VerdanaTextView(Context context) {
        super(context);
        // createFromAsset fails at construction if the asset cannot be found, so the font file
        // must ship in assets.
        mTypeFace = Typeface.createFromAsset(context.getAssets(), "Verdana.ttf");
        setTypeface(mTypeFace);
    }

    public VerdanaTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        mTypeFace = Typeface.createFromAsset(context.getAssets(), "Verdana.ttf");
        setTypeface(mTypeFace);
    }

    public VerdanaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTypeFace = Typeface.createFromAsset(context.getAssets(), "Verdana.ttf");
        setTypeface(mTypeFace);
    }

    /**
     * Only calls the superclass, so drawing is plain TextView drawing with the loaded font.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
