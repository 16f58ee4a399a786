/*
 * Overrides bindView completely, so the from/to arrays given to the constructor play no part in
 * the row text. Each row is built from the cursor's current position and two columns read by name.
 */
package com.sysavan.mora.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sysavan.mora.R;

/**
 * Top five high scores, best first as DbAdapter.getTop5Highscores orders them. Each row shows the
 * rank and name, and the points.
 */
public class HighscoresCursorAdapter extends SimpleCursorAdapter {
	public HighscoresCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		TextView tvName = (TextView) v.findViewById(R.id.itemTextViewScoreName);
		// The null checks let a row layout leave out either TextView.
		if (tvName != null) {
			// E.g. the first row of "Piet" reads "1. Piet".
			tvName.setText((c.getPosition() + 1) + ". " + c.getString(c.getColumnIndex(DbAdapter.KEY_Name)));
		}

		TextView tvPoints = (TextView) v.findViewById(R.id.itemTextViewScorePoints);
		if (tvPoints != null) {
			// The points are read as an int and shown without formatting, e.g. 1200 stays "1200".
			tvPoints.setText(String.valueOf(c.getInt(c.getColumnIndex(DbAdapter.KEY_Points))));
		}
	}
}
