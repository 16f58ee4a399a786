/*
 * Lists the products in the current order. Each row shows its description, the sauces fetched from
 * DbAdapter by the row's _id, and the quantity in parentheses. The plus and minus buttons do not
 * write to the database: they pass the row's _id and the new quantity to the ChangeQuantityItem
 * given to the constructor. The delete button removes the row through DbAdapter, then re-runs the
 * cursor's query and refreshes the list.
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

public class OrderCursorAdapter extends SimpleCursorAdapter {
 
	private Context context;
	
	private int layout;
	private DbAdapter mDbAdapter;
	
	private ChangeQuantityItem changeQuantityItem;
	
	public OrderCursorAdapter(Context context, DbAdapter aDbAdapter,
			int layout, Cursor cursor, String[] from, int[] to, ChangeQuantityItem aChangeQuantityItem) {
		super(context, layout, cursor, from, to);
		this.context = context;
		this.layout = layout;
		mDbAdapter = aDbAdapter;
		changeQuantityItem = aChangeQuantityItem;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		cursor = getCursor();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(layout, parent, false);
		return v;
	}
	
	@Override
	public void bindView(View v, Context context, final Cursor c) {
		final long id = c.getLong(c.getColumnIndex("_id"));
		int quantity = c.getInt(c.getColumnIndex("Quantity"));
		String description = c.getString(c.getColumnIndex("Description"));

		TextView productNameTextView = (TextView) v.findViewById(R.id.itemTextViewProductName);
		if (productNameTextView != null) {
			productNameTextView.setText(description);
		}

		TextView sauceTextView = (TextView) v.findViewById(R.id.itemTextViewSnackOptionName);
		if (sauceTextView != null) {
			String sauces = mDbAdapter.getProductSauces(id);
			
			sauceTextView.setText(sauces);
		}
		
		// The quantity is copied into a final local so the click listeners below capture the value
		// seen at bind time. With quantity 3, plus sends 4 and minus sends 2.
		final int mQuantity = quantity;
		
		TextView tvProductQuantity = (TextView) v.findViewById(R.id.itemTextViewQuantity);
		if (tvProductQuantity != null) {
			tvProductQuantity.setText("(" + quantity + ")");
		}
		
		// Unlike the text views, these buttons are not null-checked, so the layout must contain
		// them.
		View btnIncreaseQuantity = v.findViewById(R.id.itemButtonIncreaseQuantity);
		btnIncreaseQuantity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				changeQuantityItem.changeQuantity(id, mQuantity + 1);
			}
		});
		
		View btnDecreaseQuantity = v.findViewById(R.id.itemButtonDecreaseQuantity);
		btnDecreaseQuantity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				changeQuantityItem.changeQuantity(id, mQuantity - 1);
			}
		});
		
		// The enabled state is set in both branches because a reused row view could still be
		// disabled from an earlier binding. At quantity 1 the minus button is disabled, so it
		// cannot send 0.
		if (quantity <= 1) {
			v.findViewById(R.id.itemButtonDecreaseQuantity).setEnabled(false);
		} else {
			v.findViewById(R.id.itemButtonDecreaseQuantity).setEnabled(true);
		}
		
		v.findViewById(R.id.itemBtnDelete).setOnClickListener(new DeleteItemClickListener(id));
	}
	
	/**
	 * Implemented by the owner of the list. It receives the row's _id and the requested quantity,
	 * which is one above or below the shown value.
	 */
	public interface ChangeQuantityItem {
		void changeQuantity(long productId, int quantity);
	}
	
	private class DeleteItemClickListener implements View.OnClickListener {
		private long mId = 0;
		
		public DeleteItemClickListener(long aId) {
			mId = aId;
		}
		
		public void onClick(View v) {
			// Delete the order
			mDbAdapter.deleteOrder(mId);
			getCursor().requery();
	    	notifyDataSetChanged();
		}
	}
	
	private class ChangeQuantityItemClickListener implements View.OnClickListener {
		private long mId = 0;
		private int mQuantity = 0;
		
		public ChangeQuantityItemClickListener(long aId, int aQuantity) {
			mId = aId;
			// Negative quantities are clamped to zero, so -1 is stored as 0.
			if (aQuantity < 0)
				mQuantity = 0;
			else
				mQuantity = aQuantity;
		}
		
		public void onClick(View v) {
			// Change the quantity
			mDbAdapter.updateProductQuantityIntoOrder(mId, mQuantity);
			getCursor().requery();
	    	notifyDataSetChanged();
		}
	}
}
