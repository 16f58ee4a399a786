/*
 * Fills a product grid with images. Each image comes from a blob stored in the row, or, when there
 * is none, from an ImageDownloader that fetches it from a URL held in the row. Columns are read by
 * position: 0 is the id, 1 the product id, 2 the image blob and 3 the URL. getView is overridden
 * without calling the base class, so grid cells are built there from the cursor given to the
 * constructor rather than through newView and bindView.
 */
package com.sysavan.mora.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.sysavan.mora.R;
import com.sysavan.mora.objects.ImageDownloader;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;

public class GameCursorAdapter extends SimpleCursorAdapter {

	private Context context;
	private int layout;
	private DbAdapter mDbAdapter;
	
	/**
	 * Holds the constructor's cursor. getView positions this cursor, so it must be the one the
	 * grid shows.
	 */
	private Cursor c = null;
	
	private ImageDownloader imageDownloader;
	
	public GameCursorAdapter(Context context, DbAdapter aDbAdapter,
			int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
		
		this.context = context;
		this.layout = layout;
		mDbAdapter = aDbAdapter;
		c = cursor;
		
		imageDownloader = new ImageDownloader(context, mDbAdapter,
					true, true,
					0); 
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
		long id = c.getLong(0);
		String productId = c.getString(1);
		
		ImageView imageView = (ImageView) v.findViewById(R.id.itemProductImageView);
		if (imageView != null) {
			// Clears any bitmap left from an earlier row. The tag is set before any download
			// starts, so the view carries the current row's product id while the image loads.
			imageView.setImageBitmap(null);
			imageView.setTag(productId);
			// Any exception while reading, decoding or starting the download leaves the view
			// without an image instead of failing the bind.
			try {
				byte imageByteArray[] = c.getBlob(2);
				if (imageByteArray != null && imageByteArray.length > 0) {
					ByteArrayInputStream imageStream = new ByteArrayInputStream(imageByteArray);
					Bitmap theImage = BitmapFactory.decodeStream(imageStream);
					imageView.setImageBitmap(theImage);
				} else {
					// An empty or null blob falls back to the URL, which is percent-decoded first,
					// so "%20" becomes a space. An empty URL leaves the image blank.
					String url = URLDecoder.decode(c.getString(3));
					if (url.length() > 0) {
						// The row id is passed to the downloader as a string, so 42 becomes "42",
						// together with the URL and the target view.
						imageDownloader.download(url, String.valueOf(id), imageView);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public View getView (int position, View convertView, ViewGroup parent) {
		// A new item view is always inflated; convertView is not reused
		View v = null;
		LayoutInflater inflater = (LayoutInflater) context
								  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.product_grid_item, null);
		
		// Moves the constructor's cursor to the requested position before columns 0 to 3 are read.
		c.moveToPosition(position);

		long id = c.getLong(0);
		String productId = c.getString(1);
		
		ImageView imageView 
				= (ImageView) v.findViewById(R.id.itemProductImageView);
		if (imageView != null) {
			imageView.setImageBitmap(null);
			imageView.setTag(productId);
			try {
				byte imageByteArray[] = c.getBlob(2);
				if (imageByteArray != null && imageByteArray.length > 0) {
					ByteArrayInputStream imageStream 
							= new ByteArrayInputStream(imageByteArray);
					Bitmap theImage = BitmapFactory.decodeStream(imageStream);
					imageView.setImageBitmap(theImage);
				} else {
					String url = URLDecoder.decode(c.getString(3));
					if (url.length() > 0) {
						imageDownloader.download(url, String.valueOf(id), imageView);
					}
				}
			} catch (Exception e) {
			}
		}
		
		return v;
	}
	
}
