/*
 * Lists the products of an order for confirmation. Each row becomes one line built from its
 * quantity, its description and the sauces DbAdapter returns for the row's _id.
 */
package com.sysavan.mora.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sysavan.mora.R;

public class OrderConfirmCursorAdapter extends SimpleCursorAdapter {
 
	private Context context;
	private int layout;
	private DbAdapter mDbAdapter;
	
	public OrderConfirmCursorAdapter(Context context, DbAdapter aDbAdapter,
			int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
		this.context = context;
		this.layout = layout;
		mDbAdapter = aDbAdapter;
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
		// Columns are found by name, so the cursor must include _id, Quantity and Description.
		long id = c.getLong(c.getColumnIndex("_id"));
		int quantity = c.getInt(c.getColumnIndex("Quantity"));
		String description = c.getString(c.getColumnIndex("Description"));

		TextView tvOrderProduct = (TextView) v.findViewById(R.id.itemTextViewOrderProductDetails);
		if (tvOrderProduct != null) {
			String sauces = mDbAdapter.getProductSauces(id);
			
			// For quantity 2, description "Fries" and sauces "Ketchup", the line reads "2 Fries
			// Ketchup". Empty sauces leave a trailing space.
			tvOrderProduct.setText(quantity + " " + description + " " + sauces);
		}
	}
	
}
