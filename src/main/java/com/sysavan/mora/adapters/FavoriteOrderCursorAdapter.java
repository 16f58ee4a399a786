/*
 * Shows saved favorite orders in a list, with each row's name and an item count fetched from
 * DbAdapter when the row is bound. When editing is on, each row also shows delete and edit
 * buttons. Delete removes the favorite, re-runs the cursor's query and refreshes the list so the
 * row disappears.
 */
package com.sysavan.mora.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sysavan.mora.R;

public class FavoriteOrderCursorAdapter extends SimpleCursorAdapter {
 
	private Context context;
	
	private int layout;
	private DbAdapter mDbAdapter;
	
	/**
	 * Set once by the constructor. It decides whether bindView reveals the row buttons.
	 */
	private boolean mCanEdit = false;
	
	public FavoriteOrderCursorAdapter(Context context, DbAdapter aDbAdapter,
			int layout, Cursor cursor, String[] from, int[] to, boolean aCanEdit) {
		super(context, layout, cursor, from, to);
		this.context = context;
		this.layout = layout;
		mDbAdapter = aDbAdapter;
		mCanEdit = aCanEdit;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		cursor = getCursor();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(layout, parent, false);
		return v;
	}
	
	@Override
	public void bindView(View v, Context context, Cursor c) {
		// Columns are found by name, so the cursor must include _id and Name.
		long id = c.getLong(c.getColumnIndex("_id"));
		String name = c.getString(c.getColumnIndex("Name"));
		
		TextView labelTextView = (TextView) v.findViewById(R.id.itemTextViewFavoriteName);
		if (labelTextView != null) {
			labelTextView.setText(name);
		}

		TextView tvItemCount = (TextView) v.findViewById(R.id.itemTextViewCount);
		if (tvItemCount != null) {
			int count = mDbAdapter.getFavoritsCount(id);
			// One count query runs for each bound row. A count of 1 gives "1 item", while 0 or 3
			// give "0 items" or "3 items".
			if (count == 1) {
				tvItemCount.setText(count + " item");
			} else {
				tvItemCount.setText(count + " items");
			}
		}
		
		// When editing is off, the buttons keep whatever visibility the layout gives them.
		if (mCanEdit) {
			ImageButton btnDelete = (ImageButton) v.findViewById(R.id.itemBtnDelete);
			if (btnDelete != null) {
				btnDelete.setVisibility(View.VISIBLE);
				// A focusable button inside a list row keeps the row itself from getting item
				// clicks, so both buttons are made non-focusable.
				btnDelete.setFocusable(false);
				// A new listener holding this row's id replaces any listener left from an earlier
				// binding of a reused view.
				btnDelete.setOnClickListener(new DeleteOnClickListener(id));
			}
			
			ImageButton btnEdit = (ImageButton) v.findViewById(R.id.itemButtonEdit);
			if (btnEdit != null) {
				btnEdit.setVisibility(View.VISIBLE);
				btnEdit.setFocusable(false);
			}
		}
	}
	
	private class DeleteOnClickListener implements View.OnClickListener {
		long mId = 0;
		
		public DeleteOnClickListener(long aId) {
			mId = aId;
		}
		
		public void onClick(View v) {
			// Delete the clicked favorite order
			mDbAdapter.deleteFavorite(mId);
			
			getCursor().requery();
	    	notifyDataSetChanged();
		}
	}
}
