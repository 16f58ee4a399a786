/*
 * Lets the user name a new extra product, stores it, and returns its database id to the caller. A
 * trimmed, non-empty name goes to addOverigeProduct. That method builds a Product with a generated
 * ProductId, saves a bundled image under that id, and saves the product. The id that saveProduct
 * returns is sent back as the OVERIGE_ID extra with RESULT_OK. An empty name shows a toast and
 * keeps the dialog open.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.sysavan.mora.adapters.DbAdapter;
import com.sysavan.mora.objects.Product;
import com.sysavan.mora.xml.ImageUtils;

public class DialogOverigeActivity extends Activity {
	
	private DbAdapter mDbAdapter;
	private Button mButtonAddOverige;
	private EditText mEditTextOverigeName;

	public static final String OVERIGE_ID = "OVERIGE_ID";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_overige);
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        mDbAdapter = new DbAdapter(this);
        mDbAdapter.openReadOnly();
        
        mEditTextOverigeName = (EditText) findViewById(R.id.editTextOverigeName);

		mButtonAddOverige = (Button) findViewById(R.id.btnAddOverige);
		mButtonAddOverige.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming makes a name of only spaces count as empty.
				String newOverige = mEditTextOverigeName.getText().toString().trim();
				
				if (newOverige.length() > 0) {
					
					// Whatever saveProduct returns is passed to the caller unchanged.
					long newOverigeId = addOverigeProduct(newOverige);
					
					// Set result and finish this Activity
		            Intent returnIntent = getIntent();
		            returnIntent.putExtra(OVERIGE_ID, newOverigeId);
		            setResult(Activity.RESULT_OK, returnIntent);
		            finish();
				} else {
					Toast.makeText(getBaseContext(), R.string.toastNoOverigeName,  Toast.LENGTH_SHORT).show();
				}
			}
		});
        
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
	   // Releases the adapter opened in onCreate.
	   mDbAdapter.close();
	   super.onDestroy();
	}
	
	private long addOverigeProduct(String name) {
		Product overige = new Product();
        overige.Description = name;
        // The id is the fixed prefix plus the current milliseconds, e.g. 123456 gives
        // "1001-Y123456", so two products made in the same millisecond share an id.
        overige.ProductId = "1001-Y" + System.currentTimeMillis();
        overige.Type = "0";
        // The cast requires that the overige drawable resource is a BitmapDrawable.
        Bitmap bitmapOverige = ((BitmapDrawable)getResources().getDrawable(R.drawable.overige)).getBitmap();
        
        // The image is stored under the same ProductId string as the product, so it can be found
        // later by that id.
        ImageUtils.saveBitmap(overige.ProductId, bitmapOverige);
        return mDbAdapter.saveProduct(overige);
	} 

}
