/*
 * Replaces SimpleCursorAdapter's binding with its own bindView, which reads two columns by name on
 * every bind. The from/to arrays passed in therefore do not drive the row.
 */
package com.sysavan.mora.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Checkable;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sysavan.mora.R;

/**
 * Sauce list of the product details. Each row shows the sauce's description and whether it is
 * chosen (Status 1). The cursor needs "_id", "Description" and "Status", as DbAdapter.getSauces
 * gives them.
 */
public class SaucesCursorAdapter extends SimpleCursorAdapter {
	public SaucesCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		TextView tv = (TextView) v.findViewById(R.id.itemTextViewSnackOptionName);
		// Without that TextView the row is left exactly as it was inflated.
		if (tv != null) {
			tv.setText(c.getString(c.getColumnIndex(DbAdapter.KEY_Description)));
			// Only the value 1 counts as chosen; 0, 2 or any other status shows the row unchecked.
			boolean chosen = c.getInt(c.getColumnIndex(DbAdapter.KEY_Status)) == 1;
			// The row is a CheckedTextView, which shows its own mark.
			((Checkable) tv).setChecked(chosen);
		}
	}
}
