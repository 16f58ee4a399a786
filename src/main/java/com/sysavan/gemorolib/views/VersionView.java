/*
 * Shows the app's version name and version code in two text views inflated from version_view.
 * createView fills both texts from PackageManager, so both constructors show them. The attribute
 * constructor then restyles them with the version size, color and style attributes of
 * SysavanCustomStyle, the styleable DisclaimerView reads.
 */
package com.sysavan.gemorolib.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavan.gemorolib.R;

public class VersionView extends LinearLayout {

	private static final float DEFAULT_TEXT_SIZE = 18;
	private TextView versionNameTextView;
	private TextView versionCodeTextView;

	public VersionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Must run first, since the styling below dereferences the two views it looks up.
		createView(context);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SysavanCustomStyle, 0, 0);
		// Reads the version attributes of the styleable that DisclaimerView reads too. The size is
		// in pixels, and the default 18 is raw pixels.
		float textSize = typedArray.getDimension(R.styleable.SysavanCustomStyle_versionTextSize, DEFAULT_TEXT_SIZE);
		versionNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		versionCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

		// The color falls back to black and is shared by both lines.
		int textColor = typedArray.getColor(R.styleable.SysavanCustomStyle_versionTextColor, Color.BLACK);
		versionNameTextView.setTextColor(textColor);
		versionCodeTextView.setTextColor(textColor);

		// Matched without regard to case against normal, bold and italic; anything else keeps the
		// layout's typeface.
		String textStyle = typedArray.getString(R.styleable.SysavanCustomStyle_versionTextStyle);
		if (textStyle != null) {
			if (textStyle.equalsIgnoreCase("normal"))  {
				versionNameTextView.setTypeface(null, Typeface.NORMAL);
				versionCodeTextView.setTypeface(null, Typeface.NORMAL);
			}
			else if (textStyle.equalsIgnoreCase("bold"))  {
				versionNameTextView.setTypeface(null, Typeface.BOLD);
				versionCodeTextView.setTypeface(null, Typeface.BOLD);
			}
			else if (textStyle.equalsIgnoreCase("italic"))  {
				versionNameTextView.setTypeface(null, Typeface.ITALIC);
				versionCodeTextView.setTypeface(null, Typeface.ITALIC);
			}
		}
		// Recycled after the last attribute read.
		typedArray.recycle();

	}

	public VersionView(Context context) {
		super(context);
		createView(context);
	}

	/**
	 * Inflates into this view so the lookups below find the two text views.
	 */
	private void createView(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			inflater.inflate(R.layout.version_view, this);
		}

		versionNameTextView = (TextView)findViewById(R.id.versionNameTextView);
		versionCodeTextView = (TextView)findViewById(R.id.versionCodeTextView);

		try {
			// Each line is the label resource, a space, then the value, e.g. the label followed by
			// " 1.2"; a null versionName appears as the text null.
			int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			versionNameTextView.setText(getResources().getString(R.string.versionName) + " " + name);
			versionCodeTextView.setText(getResources().getString(R.string.versionCode) + " " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
}
