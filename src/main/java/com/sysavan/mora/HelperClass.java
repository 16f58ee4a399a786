/*
 * Holds static view helpers: two thin wrappers and a gesture handler that turns MotionEvents into
 * a drag or pinch-zoom on the Matrix kept in a Params. handlTouchEvent moves a Params between
 * NONE, DRAG and ZOOM, and spacing and midPoint measure the first two pointers.
 */
package com.sysavan.mora;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;

public class HelperClass {

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static public void setStripEnabled(TabWidget tw, boolean strip) {
		tw.setStripEnabled(strip);
	}
	
	static public void setOnTouchListener(ImageView imageView, View.OnTouchListener touchListener) {
		imageView.setOnTouchListener(touchListener);
	}
	
	/**
	 * Straight-line distance between pointers 0 and 1, so the event must carry two pointers.
	 */
	static public float spacing(MotionEvent event) {
		 float x = event.getX(0) - event.getX(1);
		 float y = event.getY(0) - event.getY(1);
		 return FloatMath.sqrt(x * x + y * y);
	}
	 
	static public void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	 
	static public void handlTouchEvent(Params params, MotionEvent event) {
		// Masking strips the pointer index, so second-finger down and up match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				params.mSavedMatrix.set(params.mMatrix);
				params.mStart.set(event.getX(), event.getY());
				params.mMode = DRAG;
				break;
			// Lifting any finger ends the gesture; a remaining finger does not drag again until a
			// new ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				params.mMode = NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				params.mOldDist = spacing(event);
				// Zoom starts only when the fingers are over 10 px apart, so the scale ratio never
				// rests on a tiny base distance.
				if (params.mOldDist > 10f) {
					params.mSavedMatrix.set(params.mMatrix);
					midPoint(params.mMid, event);
					params.mMode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (params.mMode == DRAG) {
					// Each move starts from the saved matrix, so the offset is the total from the
					// down point and is not added twice.
					params.mMatrix.set(params.mSavedMatrix);
					params.mMatrix.postTranslate(event.getX() - params.mStart.x, event.getY() - params.mStart.y); // create the transformation in the matrix of points                          
				}
				else if (params.mMode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						params.mMatrix.set(params.mSavedMatrix);
						// Fingers 100 px apart at the start and 150 px now give a scale of 1.5
						// about their midpoint.
						float scale = newDist / params.mOldDist;
						params.mMatrix.postScale(scale, scale, params.mMid.x, params.mMid.y); // scale            
					}
				}
				break;
		}
	}
	
	/**
	 * Gesture state for one view; mSavedMatrix is the matrix as the current gesture began.
	 */
	static public class Params {
		Matrix 	mMatrix 		= new Matrix();
		Matrix 	mSavedMatrix 	= new Matrix();
		int 	mMode 			= NONE; 
		PointF 	mStart 			= new PointF();
		PointF 	mMid 			= new PointF();
		float 	mOldDist 		= 0f;
		long 	mEventTime;
		long 	mLastEventTime;
		
		public Params () {
			mEventTime = 0L;
			mLastEventTime = 0L;
		}
	}
}
