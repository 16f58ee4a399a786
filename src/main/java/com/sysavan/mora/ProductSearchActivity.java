/*
 * Shows a wait screen until a background download sets DownloadThread.DONE, then lists products
 * from the local database in a grid and lets the user open one product to set a quantity and
 * toggle sauces, which are written into an order. One Handler drives the flow: mRefreshScreen
 * checks the flag every two seconds and builds the grid once it is true, while
 * mCloseAfterFiveMinutes finishes the activity if that has not happened within five minutes. A
 * grid click either starts one of two dialog activities, whose results come back through
 * onActivityResult, or switches straight to the detail layout; back from the detail layout returns
 * to the grid. Both views share mProductId, mProduct, mQuantity and mOrderId, and all database
 * access goes through mDbAdapter, which onDestroy closes and sets to null.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.sysavan.mora.adapters.DbAdapter;
import com.sysavan.mora.adapters.ProductCursorAdapter;
import com.sysavan.mora.adapters.SaucesCursorAdapter;
import com.sysavan.mora.objects.Product;
import com.sysavan.mora.service.DownloadThread;

import java.util.Map;

public class ProductSearchActivity extends Activity
{
	// IDs for the progress bars of downloads.
	public static final int			DIALOG_PROGRESS_DOWNLOAD	= R.string.downloading;
	
	/**
	 * Views of the grid and detail layouts; each is looked up again after setContentView swaps the
	 * layout, because references taken from an earlier layout no longer belong to the screen.
	 */
	private GridView				mGridView					= null;
	private ListView				mListViewSnackOptions		= null;
	private TextView				mTextViewProductName		= null;
	private TextView				mTextViewQuantity			= null;
	private ImageButton				mButtonIncreaseQuantity		= null;
	private ImageButton				mButtonDecreaseQuantity		= null;
	private ImageView				mImageViewProductImage		= null;

	/**
	 * Set only by mGetSpiceViandel, which runs only when the stored country code is BE.
	 */
	private ImageView				mImageViewSpiceViandel		= null;
	private TextView				mTextViewSpiceViandel		= null;

	private DbAdapter				mDbAdapter					= null;
	private ProductCursorAdapter	mAdapter					= null;
	private SaucesCursorAdapter		mSaucesAdapter				= null;

	/**
	 * mCrs holds the product rows bound to the grid; the previous cursor is passed into
	 * getProducts and the returned one replaces it. Both cursors are closed in onDestroy.
	 */
	private Cursor					mCrs						= null;
	private Cursor					mCursorSauces				= null;

	/**
	 * True while the detail layout is shown; onBackPressed uses it to choose between going back to
	 * the grid and finishing.
	 */
	private boolean					mIsDetails					= false;
	/**
	 * Database id of the product in the detail view; values above 0 make onBackPressed reload
	 * products, 0 makes it rebuild the grid from the current mCrs.
	 */
	private long					mProductId					= 0;

	// For product images.
	private int						mCount						= 0;
	/**
	 * Root of external storage; product images are read from PATH + "/snackapp/" + ProductId +
	 * ".png".
	 */
	String							PATH						= "";

	// For reload screen.
	private Handler					mHandler					= new Handler();
	/**
	 * Runs on the main thread through mHandler, so it can replace mCrs and rebuild views directly;
	 * it reschedules itself until the flag is set.
	 */
	private Runnable				mRefreshScreen				= new Runnable()
																{

																	@Override
																	public void run()
																	{
																		if (mDbAdapter != null)
																		{
																			// Check if the download has finished.
																			if (DownloadThread.DONE)
																			{
																				// Download has finished. Refresh products.
																				mCrs = mDbAdapter.getProducts(mCrs, "0");
																				// populateGridView swaps in the grid layout and
																				// binds the freshly queried cursor.
																				populateGridView();
																				// Cancelling the timeout matters: otherwise it would
																				// still finish the activity five minutes after
																				// onCreate even though the products loaded.
																				mHandler.removeCallbacks(mCloseAfterFiveMinutes);
																			}
																			else
																			{
																				// Download not finished yet. Check again after 2 seconds.
																				mHandler.postDelayed(mRefreshScreen, 2000);
																			}
																		}
																	}
																};
	/**
	 * Posted once from onCreate with a delay of 300000 ms, which is 5 × 60 × 1000.
	 */
	private Runnable				mCloseAfterFiveMinutes		= new Runnable()
																{

																	@Override
																	public void run()
																	{
																		// Stops the polling loop so no reload is attempted
																		// while the activity finishes.
																		mHandler.removeCallbacks(mRefreshScreen);
																		Toast toast = Toast.makeText(getBaseContext(), R.string.toastErrorWhileDwl, Toast.LENGTH_SHORT);
																		toast.show();
																		finish();
																	}
																};

	/**
	 * On create method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Open database. Three tries.
		mDbAdapter = new DbAdapter(this);

		// Base path of the product images.
		PATH = Environment.getExternalStorageDirectory().toString();

		// open() is retried at once; the third failure is thrown.
		boolean success = false;
		int tries = 0;
		while (!success)
		{
			try
			{
				mDbAdapter.open();
				success = true;
			}
			catch (Exception e)
			{
				// Pre-increment: failures one and two leave tries at 1 and 2 and loop again; the
				// third makes it 3 and rethrows.
				if (++tries == 3)
					throw e;
			}
		}

		// Show please wait screen.
		setContentView(R.layout.please_wait);
		mCount = 0;
		// The first check runs once onCreate has returned and the main looper is free; please_wait
		// stays on screen until DONE is true.
		mHandler.post(mRefreshScreen);
		mHandler.postDelayed(mCloseAfterFiveMinutes, 300000L);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The analytics session spans onStart to onStop, where onEndSession closes it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Create the dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialog progressDialog = null;
		// Only DIALOG_PROGRESS_DOWNLOAD yields a dialog; any other id returns null.
		switch (id)
		{
		// Download progress.
		case DIALOG_PROGRESS_DOWNLOAD:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.downloading));
			progressDialog.setIndeterminate(true);
			break;
		default:
			progressDialog = null;
		}
		return progressDialog;
	}

	/**
	 * On key down method.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back event of a key press is handled. Back is consumed; other keys reach
		// the framework's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{

			Log.d("CDA", "onKeyDown Called");
			onBackPressed();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * On back pressed method.
	 */
	@Override
	public void onBackPressed()
	{
		if (mIsDetails)
		{
			// The grid layout is set at once, so the user leaves the detail screen even before any
			// reload finishes.
			setContentView(R.layout.product_search);
			if (mProductId > 0)
			{
				// Products whose ProductId starts with "1001-Y" are deleted from the database when
				// their detail view is left.
				if (mProduct != null && mProduct.ProductId.startsWith("1001-Y"))
				{
					mDbAdapter.deleteProduct(mProductId);
				}
				mProductId = 0;
				mCount = 0;
				// mRefreshScreen queries the products again and rebuilds the grid, but only while
				// DownloadThread.DONE is true; the flag is not reset here.
				mHandler.post(mRefreshScreen);
			}
			else
			{
				// Rebuilds the grid from the existing mCrs without querying again.
				populateGridView();
			}
			mIsDetails = false;
		}
		else
		{
			finish();
		}
	}

	/**
	 * on activity result methods
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled dialog leaves the current layout unchanged.
		if (resultCode == RESULT_OK)
		{
			long id = 0;
			// Request codes are the string resource ids passed to startActivityForResult, so each
			// dialog's result is read under its own extra key; an unknown code leaves id at 0.
			switch (requestCode)
			{
			case R.string.dialogFriet:
				id = data.getLongExtra("FRIET_ID", 0);
				break;
			case R.string.dialogOverige:
				id = data.getLongExtra("OVERIGE_ID", 0);
				break;
			default:
				break;
			}
			// A missing extra defaults to 0, which keeps the current screen.
			if (id > 0)
			{
				mIsDetails = true;
				mProductId = id;
				populateDetailView();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handler for listener on item click on product grid.
	 */
	private AdapterView.OnItemClickListener	mGridItemClick		= new AdapterView.OnItemClickListener()
													{
														@Override
														public void onItemClick(AdapterView<?> parent, View view, int position, long id)
														{
															// Polling stops on any click, so a late end of the
															// download cannot rebuild the grid over a dialog or
															// the detail view.
															mHandler.removeCallbacks(mRefreshScreen);
															// Row id 1 opens the Friet dialog; the row whose id
															// equals the product count stored in
															// populateGridView opens the Overige dialog, so with
															// 12 products id 12 does. Any other id shows that
															// product directly.
															if (id == 1)
															{
																Intent i = new Intent(getBaseContext(), DialogFrietActivity.class);
																startActivityForResult(i, R.string.dialogFriet);
															}
															else
															{
																if (id == mLastProductId)
																{
																	Intent i = new Intent(getBaseContext(), DialogOverigeActivity.class);
																	startActivityForResult(i, R.string.dialogOverige);
																}
																else
																{
																	mIsDetails = true;
																	mProductId = id;
																	populateDetailView();
																}
															}
														}

													};

	/**
	 * Get spice viandel product.
	 */
	private Runnable			mGetSpiceViandel	= new Runnable()
													{

														@Override
														public void run()
														{
															// Posted 2000 ms after the grid is built; the views
															// are looked up only then, and a view missing from
															// the layout is skipped.
															if (mDbAdapter != null)
															{
																// Declared final so the click listener can capture
																// it; a tap puts its Id into mProductId.
																final Product spicyViandel = mDbAdapter.getSpicyViandel();

																// Spicy viandel button
																mImageViewSpiceViandel = (ImageView) findViewById(R.id.imageViewSpiceViandel);
																mTextViewSpiceViandel = (TextView) findViewById(R.id.textViewSpiceViandel);

																if (mImageViewSpiceViandel != null)
																{
																	mImageViewSpiceViandel.setVisibility(View.VISIBLE);
																	mImageViewSpiceViandel.setOnClickListener(new View.OnClickListener()
																	{

																		@Override
																		public void onClick(View v)
																		{
																			mIsDetails = true;
																			mProductId = spicyViandel.Id;
																			populateDetailView();
																		}
																	});

																	// decodeFile returns null for a missing or
																	// unreadable file, and the placeholder logo is shown
																	// instead.
																	Bitmap bmp = BitmapFactory.decodeFile(PATH + "/snackapp/" + spicyViandel.ProductId + ".png");
																	if (bmp != null)
																	{
																		mImageViewSpiceViandel.setImageBitmap(bmp);
																	}
																	else
																	{
																		mImageViewSpiceViandel.setImageResource(R.drawable.moralogo_placeholder);
																	}
																}
																if (mTextViewSpiceViandel != null)
																{
																	mTextViewSpiceViandel.setVisibility(View.VISIBLE);
																	mTextViewSpiceViandel.setText(spicyViandel.Description);
																}

															}
														}
													};

	/**
	 * Retrieve products from database. Populate grid view.
	 */
	private void populateGridView()
	{
		// Resets the layout each time, so old view references and listeners are dropped before the
		// new adapter binds mCrs.
		setContentView(R.layout.product_search);

		// Create a new adapter and populate the grid view
		mAdapter = new ProductCursorAdapter(this, mDbAdapter, R.layout.product_grid_item, mCrs, new String[] { "_id", "Description", "ImageURL" },
				new int[] { R.id.itemTextViewDescription, R.id.itemProductImageView });

		// Grid view.
		mGridView = (GridView) findViewById(R.id.gridview);

		// Assign adapter to UI controls.
		if (mGridView != null)
		{
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(mGridItemClick);
			// mLastProductId takes the product count; mGridItemClick compares row ids against it.
			mLastProductId = mDbAdapter.countProducts();
			// Get spice viandel, once grid view has refreshed. 
			if (PreferenceManager.getDefaultSharedPreferences(this).getString("KEY_COUNTRY_CODE", "").compareTo("BE") == 0)
			{
				// Runs only when KEY_COUNTRY_CODE holds exactly "BE"; an unset code fails the
				// comparison.
				mHandler.postDelayed(mGetSpiceViandel, 2000);
			}
		}
	}

	/**
	 * Loaded in populateDetailView and read by onBackPressed and the sauce listener.
	 */
	private Product			mProduct		= null;

	/**
	 * mQuantity and mOrderId follow the order row of mProduct; mOrderId is set when the count
	 * reaches 1 or when the sauce listener finds the product in an order.
	 */
	private int				mQuantity		= 0;
	private long			mOrderId		= 0;
	private long			mLastProductId	= 0;

	/**
	 * Method to populate details view.
	 */
	private void populateDetailView()
	{
		setContentView(R.layout.product_details_screen);

		mTextViewProductName = (TextView) findViewById(R.id.textViewProductName);
		mTextViewQuantity = (TextView) findViewById(R.id.textViewQuantity);
		mImageViewProductImage = (ImageView) findViewById(R.id.imageViewProductImage);
		mButtonIncreaseQuantity = (ImageButton) findViewById(R.id.buttonIncreaseQuantity);
		mButtonDecreaseQuantity = (ImageButton) findViewById(R.id.buttonDecreaseQuantity);
		// Default button disabled.
		if (mQuantity <= 0)
		{
			// This check runs before mQuantity is reset below, so it sees the value left by the
			// last detail view.
			mButtonDecreaseQuantity.setEnabled(false);
		}
		mListViewSnackOptions = (ListView) findViewById(R.id.listSnackOptions);

		// Clear all status from now, if any product.
		mDbAdapter.clearProductStatus();

		// The result is used without a null check: Type and Description are read from it below.
		mProduct = mDbAdapter.getProductById(mProductId);

		// Product image.
		if (mImageViewProductImage != null)
		{
			// Type "2" products use the image with a "-2" suffix; for ProductId 42 that is
			// /snackapp/42-2.png, and other types read /snackapp/42.png.
			Bitmap bmp = null;
			// Product from type 2 uses the second image.
			if (mProduct.Type.compareTo("2") == 0)
				bmp = BitmapFactory.decodeFile(PATH + "/snackapp/" + mProduct.ProductId + "-2" + ".png");
			else
				bmp = BitmapFactory.decodeFile(PATH + "/snackapp/" + mProduct.ProductId + ".png");

			if (bmp != null)
			{
				mImageViewProductImage.setImageBitmap(bmp);
			}
			else
			{
				mImageViewProductImage.setImageResource(R.drawable.moralogo_placeholder);
			}
		}

		// The counter starts at 0 each time a product is opened.
		mQuantity = 0;
		mTextViewProductName.setText(mProduct.Description);
		mTextViewQuantity.setText("(" + mQuantity + ")");

		// Get sauce for product.
		mCursorSauces = mDbAdapter.getSauces(mCursorSauces);

		// Create a new adapter and populate
		mSaucesAdapter = new SaucesCursorAdapter(this, R.layout.snack_options_list_row, mCursorSauces, new String[] { "Description" }, new int[] { R.id.itemTextViewSnackOptionName });

		mListViewSnackOptions.setAdapter(mSaucesAdapter);
		mListViewSnackOptions.setOnItemClickListener(mListSauceItemClickListener);

		mButtonIncreaseQuantity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				++mQuantity;
				// Set the product and order it into database.
				if (mQuantity == 1)
				{
					// The row and all sauces are inserted whenever the count reaches 1; mOrderId
					// then names that row for the quantity updates.
					mOrderId = mDbAdapter.insertProductIntoOrder(mProduct, mQuantity);
					// Insert all available sauces into order.
					mDbAdapter.addSaucesIntoOrder(mOrderId);
				}
				if (mQuantity > 0)
				{
					mButtonDecreaseQuantity.setEnabled(true);
				}
				mTextViewQuantity.setText("(" + mQuantity + ")");
				// Also runs right after the insert, writing the same quantity of 1.
				mDbAdapter.updateProductQuantityIntoOrder(mOrderId, mQuantity);
			}
		});

		mButtonDecreaseQuantity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The guard keeps the count at 0 or more; reaching 0 disables the button and
				// stores 0 through updateProductQuantityIntoOrder.
				if (mQuantity != 0)
				{
					--mQuantity;
					if (mQuantity <= 0)
					{
						mButtonDecreaseQuantity.setEnabled(false);
					}
					mTextViewQuantity.setText("(" + mQuantity + ")");
					mDbAdapter.updateProductQuantityIntoOrder(mOrderId, mQuantity);
				}
			}
		});
	}

	/**
	 * Sauce Item click listener.
	 */
	private AdapterView.OnItemClickListener	mListSauceItemClickListener	= new AdapterView.OnItemClickListener()
															{
																@Override
																public void onItemClick(AdapterView<?> parent, View view, int position, long id)
																{
																	// Toggles the sauce by its row id, then reads the
																	// product's quantity back from the order so the
																	// counter matches the database.
																	mDbAdapter.changeSauceStatus(id);
																	// Get quantity from order if any, and update quantity text view.
																	Map<Long, Integer> productsInOrder = mDbAdapter.getQuantityFromOrder(mProduct);
																	// Only the first key of the returned map is used; an
																	// empty map sets the counter to 0.
																	if (productsInOrder.size() > 0)
																	{
																		// Get order id.
																		mOrderId = (Long) productsInOrder.keySet().toArray()[0];
																		// Get quantity for product id.
																		mQuantity = productsInOrder.get(mOrderId);
																	}
																	else
																	{
																		mQuantity = 0;
																	}
																	mTextViewQuantity.setText("(" + mQuantity + ")");
																	// requery refreshes the current cursor in place so
																	// the toggled status shows; notifyDataSetChanged
																	// then redraws the list.
																	mSaucesAdapter.getCursor().requery();
																	mSaucesAdapter.notifyDataSetChanged();
																}
															};

	/**
	 * On destroy method.
	 */
	@Override
	protected void onDestroy()
	{
		// The timeout is removed; nulling mDbAdapter turns the other pending runnables into no-ops.
		mHandler.removeCallbacks(mCloseAfterFiveMinutes);
		if (mDbAdapter != null)
		{
			mDbAdapter.close();
			mDbAdapter = null;
		}

		// Each close is guarded by a null check and followed by setting the field to null, so
		// nothing is closed twice.
		if (mCrs != null)
		{
			mCrs.close();
			mCrs = null;
		}
		if (mCursorSauces != null)
		{
			mCursorSauces.close();
			mCursorSauces = null;
		}
		super.onDestroy();
	}

}
