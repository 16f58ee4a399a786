/*
 * Two screens share this Activity and are swapped with setContentView: a list of favorites and an
 * edit list, with mIsSecondScreen tracking which one is shown. Tapping a favorite calls
 * getFromFavorite, sets KEY_IS_FROM_FAVORITE in the default shared preferences, and starts
 * MainScreenActivity on tab 1. On the edit screen, a tap stores the favorite's name and id in
 * preferences and shows the rename dialog. onPrepareDialog reads those values, fills the field,
 * and wires Save to renameFavorite followed by a requery. onResume always rebuilds the first
 * screen, and back returns from the edit screen before it finishes the Activity.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.sysavan.mora.adapters.DbAdapter;
import com.sysavan.mora.adapters.FavoriteOrderCursorAdapter;

public class FavoritesActivity extends Activity {

	private DbAdapter mDbAdapter;
	
    private Cursor mCrs;
    private FavoriteOrderCursorAdapter mOrderFavsAdapter;
    private ListView mListViewFavsOrder;
    
    private Cursor mCrsEditFavs;
    private FavoriteOrderCursorAdapter mEditFavsAdapter;
    private ListView mListViewEditFavs;
    
    /**
     * True only while the edit screen is showing; onBackPressed uses it to decide between
     * returning and finishing.
     */
    private boolean mIsSecondScreen = false;
    
    /**
     * Written as true when a favorite is opened, just before MainScreenActivity is started.
     */
    public static final String KEY_IS_FROM_FAVORITE = "KEY_IS_FROM_FAVORITE";
    private static final int DIALOG_RENAME_FAVORIT = 1;
    
    /**
     * These two preference keys carry the tapped favorite from the edit list's click handler to
     * onPrepareDialog, which runs later.
     */
    private static final String FAVORITE_NAME = "FAVORITE_NAME";
    private static final String FAVORITE_ID = "FAVORITE_ID";
		
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mDbAdapter = new DbAdapter(this);
	        // Opened writable because renaming a favorite writes to the database.
	        mDbAdapter.open();
        
    }
    
    @Override
	public void onStart()
	{
	   super.onStart();
	   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
 
	@Override
	public void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}

    @Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
	protected void onResume() {
		// Any resume resets to the favorites list, so an edit screen left open is not restored.
		mIsSecondScreen = false;
		populateFirstScreen();
    	super.onResume();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        // Only the first event of a held back key is handled. Back is consumed; other keys reach
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    	
        // On the edit screen, back returns to the list instead of closing the Activity.
        if(mIsSecondScreen) {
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
			case DIALOG_RENAME_FAVORIT:
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				
				alert.setTitle(R.string.dialogRenameFavoriteTitle);
				
				final EditText input = new EditText(this);
				// The fixed id lets onPrepareDialog find this EditText again through the dialog.
				input.setId(12345);
				alert.setView(input);
				
				// Real button handlers are attached in onPrepareDialog each time, because the
				// favorite being renamed changes between showings.
				alert.setPositiveButton(R.string.btnSave, null);
	
				alert.setNegativeButton(R.string.btnCancel, null);
	
				// show() both builds and displays the dialog, and the Activity keeps it for later
				// showDialog calls.
				dialog = alert.show();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
    	
    	SharedPreferences sharedPref;
    	final String name;
		final long favId; 
		
		switch (id) {
			case DIALOG_RENAME_FAVORIT:
				final AlertDialog aDialog = (AlertDialog) dialog;
				
				sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				
				// Defaults to an empty name and id 0 if the edit list never stored values.
				name = sharedPref.getString(FAVORITE_NAME, "");
				favId = sharedPref.getLong(FAVORITE_ID, 0);
				
				final EditText input = (EditText) aDialog.findViewById(12345);
				input.setText(name);
				
				// Replaces the previous handler so that Save acts on this showing's favId, not an
				// earlier one.
				aDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.btnSave), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int whichButton) {
						// The text is not trimmed, so an empty or space-only name is passed to
						// renameFavorite as typed.
						String value = input.getText().toString();
						mDbAdapter.renameFavorite(favId, value);
						// Only the edit list is refreshed here; the first screen gets a new cursor
						// when populateFirstScreen runs again.
						mEditFavsAdapter.getCursor().requery();
						mEditFavsAdapter.notifyDataSetChanged();
						dlg.cancel();
					}
				});
				
				aDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dlg, int whichButton) {
		                dlg.cancel();
		            }
		        });
			    	
				aDialog.setView(input);
				
				break;
		}
		super.onPrepareDialog(id, dialog);
	}
    
	private void populateFirstScreen() {
		// Replacing the whole layout discards the old views, so the list adapter and listeners are
		// set up again on every call.
		setContentView(R.layout.favorites_screen);
		
		mListViewFavsOrder = (ListView) findViewById(R.id.listFavsOrder);
    	
 	    if(mListViewFavsOrder!=null) {
	 	    // The previous cursor is passed in, and the returned one replaces it in mCrs.
	 	    mCrs = mDbAdapter.getFavorites(mCrs);
	 	    mOrderFavsAdapter = new FavoriteOrderCursorAdapter(this, mDbAdapter, R.layout.favs_order_list_row, mCrs, new String[] { "_id" }, new int[] { R.id.itemTextViewProductName }, false);
	 	    mListViewFavsOrder.setAdapter(mOrderFavsAdapter);
	 	    
	 	   mListViewFavsOrder.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// id is the adapter's row id of the tapped favorite.
					mDbAdapter.getFromFavorite(id);
					
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FavoritesActivity.this);
					SharedPreferences.Editor ed = settings.edit();
					ed.putBoolean(KEY_IS_FROM_FAVORITE, true);
					// commit writes synchronously, so the flag is stored before MainScreenActivity
					// starts.
					ed.commit();
					
					// switch tabs in parent
					Intent i = new Intent(getBaseContext(), MainScreenActivity.class); 
					// Asks MainScreenActivity to switch to tab 1.
					i.putExtra("SET_CURRENT_TAB", 1);
					startActivity(i);
				}
			});
	 	    
	 	   findViewById(R.id.btnEditFavs).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mIsSecondScreen = true;
					populateEditScreen();
				}
			});
 	    }
	}
	
	private void populateEditScreen() {
		setContentView(R.layout.favorites_edit_screen);
		
		// The edit layout reuses the listFavsOrder id for its list.
		mListViewEditFavs = (ListView) findViewById(R.id.listFavsOrder);
    	
 	    if(mListViewEditFavs!=null) {
	 	    mCrsEditFavs = mDbAdapter.getFavorites(mCrsEditFavs);
	 	    // Same adapter as the first screen, but with the final flag true instead of false.
	 	    mEditFavsAdapter = new FavoriteOrderCursorAdapter(this, mDbAdapter, R.layout.favs_order_list_row, mCrsEditFavs, new String[] { "_id" }, new int[] { R.id.itemTextViewProductName }, true);
	 	    mListViewEditFavs.setAdapter(mEditFavsAdapter);
	 	    
	 	   mListViewEditFavs.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					SharedPreferences.Editor ed = sharedPref.edit();
					// Stored before showDialog because onPrepareDialog reads these values before
					// every showing.
					ed.putString(FAVORITE_NAME, mDbAdapter.getFavoriteName(id));
					ed.putLong(FAVORITE_ID, id);
					ed.commit();
					
					// The first call builds the dialog through onCreateDialog; every call then
					// runs onPrepareDialog.
					showDialog(DIALOG_RENAME_FAVORIT);
				}
			});
	 	    
	 	   findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
	 		   public void onClick(View v) {
	 			   mIsSecondScreen = false;
	 			   populateFirstScreen();
	 		   }
	 	   });
 	    }
		
	}
	
	@Override
	protected void onDestroy() {
		// Each resource is set to null after closing so that a second pass skips it.
		if(mDbAdapter != null) {
			mDbAdapter.close();
			mDbAdapter = null;
		}
		
		if(mCrs != null) {
			mCrs.close();
			mCrs = null;
		}
		
		if(mCrsEditFavs != null){
			mCrsEditFavs.close();
			mCrsEditFavs = null;
		}
		
		super.onDestroy();
	}
    
}
