/*
 * Shows the current order from `DbAdapter` in two modes within one activity: an editable list and
 * a confirmation list. `setContentView` swaps between them, and `mIsSecondScreen` records which
 * one is showing. `onResume` picks the mode from a one-shot preference flag. Back leaves the
 * confirmation list for the editable one, and otherwise finishes the activity. The editable list's
 * adapter reports quantity changes through `changeQuantity`, which writes them to the database and
 * rebuilds that screen. The database opened in `onCreate` is closed, along with the shared cursor,
 * in `onDestroy`.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.sysavan.mora.adapters.DbAdapter;
import com.sysavan.mora.adapters.OrderConfirmCursorAdapter;
import com.sysavan.mora.adapters.OrderCursorAdapter;

public class OrderScreenActivity extends Activity implements
		OrderCursorAdapter.ChangeQuantityItem {
	/**
	 * This key is passed to `showDialog` and matched in `onCreateDialog` to build the
	 * favourite-name prompt.
	 */
	private static final int DIALOG_FAVORITE_NAME = 1;

	private ListView mListViewOrder;
	private DbAdapter mDbAdapter;
	private OrderCursorAdapter mOrderChangeAdapter;
	private OrderConfirmCursorAdapter mOrderConfirmAdapter;
	/**
	 * Both screens share this cursor. Each rebuild passes it back into `getOrder` and stores the
	 * result, and `onDestroy` closes it.
	 */
	private Cursor mCrs;

	/**
	 * `onBackPressed` reads this flag to decide between returning to the editable list and
	 * finishing.
	 */
	private boolean mIsSecondScreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbAdapter = new DbAdapter(this);
		boolean success = false;
		int tries = 0;
		// open() is tried three times at once; the third failure is thrown.
		while (!success) {
			try {
				mDbAdapter.open();
				success = true;
			} catch (Exception e) {				
				if (++tries == 3)
					throw e;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,
				"YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The flag is read once and removed at once, so any later resume shows the editable list
		// unless the flag is set again.
		boolean isFromFavorite = prefs.getBoolean("KEY_IS_FROM_FAVORITE",
				false);
		if (isFromFavorite) {
			SharedPreferences.Editor ed = prefs.edit();
			ed.remove("KEY_IS_FROM_FAVORITE");
			ed.commit();

			mIsSecondScreen = true;
			populateSecondScreen();
		} else {
			mIsSecondScreen = false;
			populateFirstScreen();
		}

		super.onResume();
	}

	/**
	 * Back is reported as consumed, and only a non-repeated Back press does anything. Other keys
	 * reach the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.d("CDA", "onKeyDown Called");
			onBackPressed();
		}

		// Back is always reported as handled, including repeats, so repeated Back events are
		// consumed without any action.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void onBackPressed() {
		if (mIsSecondScreen) {
			mIsSecondScreen = false;
			populateFirstScreen();
		} else {
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_FAVORITE_NAME:
			// The Activity keeps the dialog returned here and reuses it on later `showDialog`
			// calls for this id, so the same `EditText` instance serves every save.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(R.string.dialogFavoriteSaveTitle);

			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			alert.setView(input);

			alert.setPositiveButton(R.string.btnSave,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String value = input.getText().toString();

							// A confirmation toast appears only when the save reports success; a
							// failed save is silent and the dialog still closes.
							boolean saved = mDbAdapter.saveToFavorite(value);
							if (saved) {
								Toast.makeText(getBaseContext(),
										value+" "
												+ OrderScreenActivity.this
														.getResources()
														.getString(
																R.string.labelFavoritSaved),
										Toast.LENGTH_SHORT).show();
							}

							dialog.cancel();
						}
					});

			alert.setNegativeButton(R.string.btnCancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});

			dialog = alert.show();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Each call replaces the whole layout, rebinds both buttons, and builds a new adapter over a
	 * freshly fetched cursor. If the layout lacks the list, nothing is bound.
	 */
	private void populateFirstScreen() {
		setContentView(R.layout.order);

		mListViewOrder = (ListView) findViewById(R.id.listOrder);
		if (mListViewOrder != null) {

			findViewById(R.id.btnDeleteOrder).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDbAdapter.clearOrder();
							// A requery after clearing is needed so the list shows the emptied
							// order without a full rebuild.
							mOrderChangeAdapter.getCursor().requery();
							mOrderChangeAdapter.notifyDataSetChanged();
						}
					});

			findViewById(R.id.btnConfirmOrder).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mIsSecondScreen = true;
							populateSecondScreen();
						}
					});

			// Only `_id` is mapped to a view; the adapter, which is also given `mDbAdapter`, is
			// left to fill in the rest of each row.
			mCrs = mDbAdapter.getOrder(mCrs);
			// We define the column to bind from the DB to the list UI
			String[] from = new String[] { "_id" };

			// We reference the UI elements to bind the info to
			int[] to = new int[] { R.id.itemTextViewProductName };

			// the constructor of the adapter
			mOrderChangeAdapter = new OrderCursorAdapter(this, mDbAdapter,
					R.layout.order_list_row, mCrs, from, to, this);
			mListViewOrder.setAdapter(mOrderChangeAdapter);
		}
	}

	/**
	 * Mirrors `populateFirstScreen`, but uses the confirmation layout, its buttons, and an adapter
	 * with no quantity callback.
	 */
	private void populateSecondScreen() {
		setContentView(R.layout.order_confirm_screen);

		mListViewOrder = (ListView) findViewById(R.id.listOrder);
		if (mListViewOrder != null) {

			findViewById(R.id.btnAddToFavourites).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDialog(DIALOG_FAVORITE_NAME);
						}
					});

			findViewById(R.id.btnBack).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mIsSecondScreen = false;
							populateFirstScreen();
						}
					});

			mCrs = mDbAdapter.getOrder(mCrs);
			// We define the column to bind from the DB to the list UI
			String[] from = new String[] { "_id" };

			// We reference the UI elements to bind the info to
			int[] to = new int[] { R.id.itemTextViewProductName };

			// the constructor of the adapter
			mOrderConfirmAdapter = new OrderConfirmCursorAdapter(this,
					mDbAdapter, R.layout.order_confirm_list_row, mCrs, from, to);
			mListViewOrder.setAdapter(mOrderConfirmAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		// The database and the cursor are each closed and nulled only if they are set.
		if (mDbAdapter != null) {
			mDbAdapter.close();
			mDbAdapter = null;
		}

		if (mCrs != null) {
			mCrs.close();
			mCrs = null;
		}

		super.onDestroy();
	}

	@Override
	public void changeQuantity(long id, int quantity) {
		mDbAdapter.updateProductQuantityIntoOrder(id, quantity);
		populateFirstScreen();
	}
}
