package com.sysavan.mora.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sysavan.mora.R;

/**
 * Sauce list of the product details. Each row shows the sauce's description and whether it is
 * chosen (Status 1). The cursor needs "_id", "Description" and "Status", as DbAdapter.getSauces
 * gives them.
 */
public class SaucesCursorAdapter extends SimpleCursorAdapter
{
	private int	mLayout;

	public SaucesCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to)
	{
		super(context, layout, cursor, from, to);
		mLayout = layout;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(mLayout, parent, false);
	}

	@Override
	public void bindView(View v, Context context, Cursor c)
	{
		TextView tv = (TextView) v.findViewById(R.id.itemTextViewSnackOptionName);
		if (tv != null)
		{
			tv.setText(c.getString(c.getColumnIndex(DbAdapter.KEY_Description)));
			boolean chosen = c.getInt(c.getColumnIndex(DbAdapter.KEY_Status)) == 1;
			// A checkable row view (e.g. CheckedTextView) shows its own mark; a plain text view
			// gets a check box drawn at its right.
			if (tv instanceof Checkable)
			{
				((Checkable) tv).setChecked(chosen);
			}
			else
			{
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, chosen ? android.R.drawable.checkbox_on_background
						: android.R.drawable.checkbox_off_background, 0);
			}
		}
	}
}
