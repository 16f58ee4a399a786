/*
 * Builds a disclaimer panel by inflating disclaimer_view into this LinearLayout and caching its
 * four text views and logo. The attribute constructor then reads SysavanCustomStyle values and
 * applies the title and body sizes, one color, title visibility, typefaces, body text and
 * background, and recycles the TypedArray at the end. The code-only constructor skips styling, so
 * the layout's own values stay. After construction, setText replaces the body text and onlyText
 * hides everything but the title and body.
 */
package com.sysavan.gemorolib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavan.gemorolib.R;

/**
 * Compound view that inflates disclaimer_view into itself and is styled through SysavanCustomStyle
 * attributes.
 */
public class DisclaimerView extends LinearLayout {

	/**
	 * getDimension returns pixels and these fallbacks are applied with COMPLEX_UNIT_PX, so 18 and
	 * 21 mean raw pixels rather than scaled sizes.
	 */
	private static final float DEFAULT_TEXT_SIZE = 18;
	private static final float DEFAULT_TITLE_TEXT_SIZE = 21;
	private TextView disclaimerTitleTextView;
	private TextView disclaimerTextView;
	private TextView disclaimerByTextView;
	private TextView disclaimerCopyrightTextView;
	/**
	 * Only onlyText touches the logo after lookup.
	 */
	private ImageView disclaimerLogo;

	public DisclaimerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Must run before any attribute is read, because every styling step below dereferences the
		// views that createView looks up.
		createView(context);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SysavanCustomStyle, 0, 0);
		// A declared value is converted to pixels for the screen, e.g. 10dp at density 2 gives 20,
		// and is then set as pixels so it is not scaled twice.
		float titleTextSize = typedArray.getDimension(R.styleable.SysavanCustomStyle_titleSize, DEFAULT_TITLE_TEXT_SIZE);
		disclaimerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextSize);

		float textSize = typedArray.getDimension(R.styleable.SysavanCustomStyle_textSize, DEFAULT_TEXT_SIZE);
		disclaimerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		disclaimerByTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		disclaimerCopyrightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

		// The color also goes to the title even when it is hidden, so it is right if the title is
		// shown later.
		int textColor = typedArray.getColor(R.styleable.SysavanCustomStyle_textColor, Color.BLACK);
		boolean titleVisible = typedArray.getBoolean(R.styleable.SysavanCustomStyle_titleVisible, true);
		// Title visibility can only be switched off here; GONE also frees its layout space.
		if (!titleVisible) {
			disclaimerTitleTextView.setVisibility(View.GONE);
		}
		disclaimerTitleTextView.setTextColor(textColor);
		disclaimerTextView.setTextColor(textColor);
		disclaimerByTextView.setTextColor(textColor);
		disclaimerCopyrightTextView.setTextColor(textColor);

		// Matched without regard to case against normal, bold and italic; any other value, or
		// none, keeps the layout's typeface.
		String titleTextStyle = typedArray.getString(R.styleable.SysavanCustomStyle_titleStyle);
		if (titleTextStyle != null) {
			if (titleTextStyle.equalsIgnoreCase("normal"))  {
				disclaimerTitleTextView.setTypeface(null, Typeface.NORMAL);
			}
			else if (titleTextStyle.equalsIgnoreCase("bold"))  {
				disclaimerTitleTextView.setTypeface(null, Typeface.BOLD);
			}
			else if (titleTextStyle.equalsIgnoreCase("italic"))  {
				disclaimerTitleTextView.setTypeface(null, Typeface.ITALIC);
			}
		}

		// The same three-word match applies to all three non-title texts at once.
		String textStyle = typedArray.getString(R.styleable.SysavanCustomStyle_textStyle);
		if (textStyle != null) {
			if (textStyle.equalsIgnoreCase("normal"))  {
				disclaimerTextView.setTypeface(null, Typeface.NORMAL);
				disclaimerByTextView.setTypeface(null, Typeface.NORMAL);
				disclaimerCopyrightTextView.setTypeface(null, Typeface.NORMAL);
			}
			else if (textStyle.equalsIgnoreCase("bold"))  {
				disclaimerTextView.setTypeface(null, Typeface.BOLD);
				disclaimerByTextView.setTypeface(null, Typeface.BOLD);
				disclaimerCopyrightTextView.setTypeface(null, Typeface.BOLD);
			}
			else if (textStyle.equalsIgnoreCase("italic"))  {
				disclaimerTextView.setTypeface(null, Typeface.ITALIC);
				disclaimerByTextView.setTypeface(null, Typeface.ITALIC);
				disclaimerCopyrightTextView.setTypeface(null, Typeface.ITALIC);
			}
		}

		// Without the attribute, the library's R.string.disclaimer is shown; resource text is not
		// parsed as HTML, unlike setText(String).
		int disclaimerTextResId = typedArray.getResourceId(R.styleable.SysavanCustomStyle_disclaimerText, R.string.disclaimer);
		disclaimerTextView.setText(disclaimerTextResId);

		// The background defaults to transparent, so the parent shows through.
		int disclaimerBackgroundId = typedArray.getResourceId(R.styleable.SysavanCustomStyle_disclaimerBackground, android.R.color.transparent);
		setBackgroundResource(disclaimerBackgroundId);
		// Recycled after the last read; no attribute may be read below this point.
		typedArray.recycle();

	}

	public DisclaimerView(Context context) {
		super(context);
		createView(context);
	}

	/**
	 * Inflating with this as the root attaches the layout's children directly to this view, which
	 * is what lets the findViewById calls below find them.
	 */
	private void createView(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			inflater.inflate(R.layout.disclaimer_view, this);
		}

		disclaimerTitleTextView = (TextView)findViewById(R.id.disclaimerTitleTextView);
		disclaimerTextView = (TextView)findViewById(R.id.disclaimerTextView);
		disclaimerByTextView = (TextView)findViewById(R.id.disclaimerByTextView);
		disclaimerCopyrightTextView = (TextView)findViewById(R.id.disclaimerCopyrightTextView);
		// The logo is looked up under the id disclaimerCopyrightImageView.
		disclaimerLogo = (ImageView)findViewById(R.id.disclaimerCopyrightImageView);
	}

	public void setText(int resId) {
		disclaimerTextView.setText(resId);
	}
	/**
	 * The string is parsed as HTML, so tags such as b render as styling and entities are decoded.
	 */
	public void setText(String str) {
		disclaimerTextView.setText(Html.fromHtml(str));
	}

	public void onlyText(boolean onlyText) {
		if (onlyText) {
			disclaimerByTextView.setVisibility(View.GONE);
			disclaimerCopyrightTextView.setVisibility(View.GONE);
			disclaimerLogo.setVisibility(View.GONE);
		}
	}

}
