/*
 * Shows product rows from the database in a grid and returns the tapped row's id to the caller as
 * its result. onCreate opens the database read-only and fills the grid from a cursor. A tap puts
 * the id in the FRIET_ID extra, sets RESULT_OK and finishes. onDestroy closes the cursor and then
 * the database, and onStart/onStop open and close a Flurry session in pairs.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;
import com.sysavan.mora.adapters.DbAdapter;
import com.sysavan.mora.adapters.ProductCursorAdapter;

public class DialogFrietActivity extends Activity {
	
	private DbAdapter mDbAdapter;
	private Cursor mCrs;
	private ProductCursorAdapter mAdapter;
	private GridView mGridView;
	public static final String FRIET_ID = "FRIET_ID";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_friet);
        // Stretches the window to full width while its height follows the content.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        mDbAdapter = new DbAdapter(this);
        // Stays open for as long as the grid's cursor is in use and is closed only in onDestroy.
        mDbAdapter.openReadOnly();
        
        populateGridView();

        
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
	protected void onDestroy()
	{
	   // The cursor is closed before the database it was read from.
	   mCrs.close();
	   mDbAdapter.close();
	   super.onDestroy();
	}
	
	private void populateGridView(){	
		// The returned cursor replaces mCrs and backs the grid for the rest of the Activity's
		// life.
		mCrs = mDbAdapter.getProducts(mCrs, "3");
		
		mAdapter = new ProductCursorAdapter(this, mDbAdapter, R.layout.product_grid_item, mCrs, new String[] { "_id", "Description", "ImageURL" }, new int[] { R.id.itemTextViewDescription, R.id.itemProductImageView });
    	
    	mGridView = (GridView) findViewById(R.id.gridview);
    	// Without a grid view in the layout, nothing is bound and no tap can produce a result.
    	if(mGridView!=null) {
	    	mGridView.setAdapter(mAdapter);
	    	mGridView.setOnItemClickListener(mGridItemClick);
    	}
	}
	
	private OnItemClickListener mGridItemClick = new OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			// Set result and finish this Activity
            Intent returnIntent = getIntent();
            // The launching Intent is reused as the result, so any extras it already had go back
            // to the caller too.
            returnIntent.putExtra(FRIET_ID, id);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
		}
	};

}
