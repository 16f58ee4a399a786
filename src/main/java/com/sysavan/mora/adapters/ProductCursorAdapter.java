/*
 * Shows products in a grid, each with its description and a PNG read from external storage and
 * named after the row's ProductId. getView is overridden without calling the base class, so cells
 * are built from the cursor given to the constructor. bindView shows no image when the file is
 * missing, while getView shows a placeholder.
 */
package com.sysavan.mora.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sysavan.mora.R;

public class ProductCursorAdapter extends SimpleCursorAdapter {

	private Context context;
	private int layout;
	private DbAdapter mDbAdapter;
	
	Cursor c = null;
	String PATH = "";
	
	public ProductCursorAdapter(Context context, DbAdapter aDbAdapter,
			int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
		mDbAdapter = aDbAdapter;
		this.context = context;
		this.layout = layout;
		c = cursor;
		// Root of external storage, read once when the adapter is built. Images are expected under
		// its snackapp folder.
		PATH = Environment.getExternalStorageDirectory()
				.toString();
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
		TextView tv = (TextView) v.findViewById(R.id.itemTextViewDescription);
		if (tv != null) {
			int idx = c.getColumnIndex("Description");
			String text = c.getString(idx);
			tv.setText(text);
		}
		
		ImageView imageView = (ImageView) v.findViewById(R.id.itemProductImageView);
		if (imageView != null) {
			String productId = c.getString(c.getColumnIndex("ProductId"));
			// For ProductId "A12" the file is PATH + "/snackapp/A12.png". decodeFile returns null
			// when the file is missing or can't be decoded, which leaves the view empty.
			Bitmap bmp = BitmapFactory.decodeFile(PATH + "/snackapp/" + productId + ".png");
			imageView.setImageBitmap(bmp);
		}
	}
	
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		// A new item view is always inflated; convertView is not reused
		View v = null;
		LayoutInflater inflater = (LayoutInflater) context
								  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Cells always use the product_grid_item layout, not the layout passed to the constructor.
		v = inflater.inflate(R.layout.product_grid_item, null);
		
		// Positions the constructor's cursor on the requested row before the Description and
		// ProductId columns are read by name.
		c.moveToPosition(position);
					
		TextView tv = (TextView) v.findViewById(R.id.itemTextViewDescription);
		if (tv != null) {
			int idx = c.getColumnIndex("Description");
			String text = c.getString(idx);
			tv.setText(text);
		}
		
		ImageView imageView = (ImageView) v.findViewById(R.id.itemProductImageView);
		if (imageView != null) {
			String productId = c.getString(c.getColumnIndex("ProductId"));
			Bitmap bmp = BitmapFactory.decodeFile(PATH + "/snackapp/" + productId + ".png");
			// A null bitmap, from a missing or unreadable file, is replaced by the placeholder
			// drawable.
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
			} else {
				imageView.setImageResource(R.drawable.moralogo_placeholder);
			}
		}
		
		return v;
	}
	
}
