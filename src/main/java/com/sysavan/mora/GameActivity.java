/*
 * Runs a timed 4x4 memory game whose tiles hide product images in pairs. newGame shuffles sixteen
 * tile positions and resets score and level. nextLevel sets the preview delay and runs
 * PrepareGameAsyncTask. That task waits for DownloadThread.DONE, places each product name from the
 * database at two shuffled positions with its bitmap from external storage, binds them to the
 * tiles and calls startGame. After the preview the tiles are covered and mRefreshTime counts 180
 * seconds down on mHandler. Eight found pairs start the next level, and time running out offers
 * the score for the top five.
 */
package com.sysavan.mora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.sysavan.mora.adapters.DbAdapter;
import com.sysavan.mora.adapters.GameCursorAdapter;
import com.sysavan.mora.service.DownloadThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class GameActivity extends Activity {
	
	/**
	 * Dialog ids reuse string resource ids, so onCreateDialog switches on these same values.
	 */
	public static final int DIALOG_PROGRESS_DOWNLOAD = R.string.preparingGame;
	private static final int DIALOG_BACK_PRESSED = R.string.labelDialogExitGame;
	/**
	 * Tile views in the order of item positions 0 to 15; onPostExecute gives the k-th position key
	 * to mImageViewsId[k].
	 */
	private final int[] mImageViewsId = {R.id.imageView11, R.id.imageView12, R.id.imageView13, R.id.imageView14,
											R.id.imageView21, R.id.imageView22, R.id.imageView23, R.id.imageView24,
											R.id.imageView31, R.id.imageView32, R.id.imageView33, R.id.imageView34,
											R.id.imageView41, R.id.imageView42, R.id.imageView43, R.id.imageView44};
	
	/**
	 * The numbers 0 to 15, shuffled only in newGame; prepareGame reads them in list order, two per
	 * product, so a later level reuses the same arrangement.
	 */
	private ArrayList<Integer> 	mItemPositions;
	
    /**
     * Product name to its bitmap, loaded by prepareGame.
     */
    private Map<String, Bitmap> mGameImages;
	/**
	 * Tile position to product name; as a TreeMap its keys iterate in ascending order, which is
	 * the order onPostExecute walks the tiles.
	 */
	private Map<Integer, String> mGameItems;
	/**
	 * Tiles open but not yet matched, keyed by product name: a second tile whose name is already
	 * here is a match, and two entries mean a bad pair is waiting to close.
	 */
	private Map<String, ImageView> mOpenedItems;
	
    /**
     * Pairs found in the current level; reaching 8 ends it.
     */
    private int mItemsFound;
    /**
     * One point per pair, kept across levels and reset only by newGame.
     */
    private int mPoints;
	
    private Cursor 		mCrs;
    private Cursor 		mCrsImages;
    private DbAdapter 	mDbAdapter;
    
    private Handler 	mHandler;
    private Button 		mBtnPause;
    private Button 		mBtnReset;
    private Button 		mBtnBestellen;
    private TextView 	mTextViewTime;
    private TextView 	mTextViewLevel;
    
    /**
     * View tag keys must be resource ids, so these ids serve only as keys. STATUS holds 0 for
     * hidden, 2 for open and unmatched, 1 for matched; TAG holds the tile's product name.
     */
    private static final int STATUS = R.id.btnConfirmOrder;//Tag identifiers for ImageView which tell the status of the image (hidden; shown)
    private static final int TAG = R.id.btnDeleteOrder;
    
    private boolean mIsPaused = false;
    private boolean mIsPreview = false;
    /** 0 until the level's preview is covered and its clock starts. */
    private long 	mStartTime;
    private long 	mElapsedTime;
    /**
     * When the pause button or onPause stopped the clock, used later to shift mStartTime forward.
     */
    private long 	mPausedTime;
    
    /**
     * Ends the preview: covers every tile, then starts the level's clock and its first tick.
     */
    private Runnable mRunCloseImagesAfterStart = new Runnable() {
		
		public void run() {
			if (mImageViewsId != null) {
				ImageView iv;
				//show placeholders after a timedelay. Time Delay depends on the level. The higher the level the shorter the delay.
				for (int id: mImageViewsId) {
					iv = (ImageView) findViewById(id);
					if (iv != null) {
						iv.setImageResource(R.drawable.moralogo_placeholder);						
					}
				}
				mIsPreview = false;
				mStartTime = System.currentTimeMillis();
				mHandler.post(mRefreshTime);
			}
			Log.w("MORA_GAME_START_LEVEL", "StartTime: " + mStartTime);
		}
	};
	
	//Close the opened images after a specific amount of time. This is necessary when the user clicked on two images whose ids are not the same. 
	private Runnable mRunCloseBadPair = new Runnable() {
		
		public void run() {
			if (mOpenedItems != null) {
				for (ImageView iv: mOpenedItems.values()) {
					if (iv != null) {
						iv.setImageResource(R.drawable.moralogo_placeholder);
						// Status 0 makes the tile clickable again.
						iv.setTag(STATUS, 0);
					}
				}
				// Emptying the map lets ImageClickListener accept clicks again.
				mOpenedItems.clear();				
			}
		}
	};
	
	/**
	 * Ticks once a second. The remaining time is MaxTime minus mElapsedTime; with 54600 ms
	 * elapsed, 125400 ms remain, shown as formatElapsedTime(125), "02:05".
	 */
	private Runnable mRefreshTime = new Runnable() {

		public void run() {
			//Do not update the time while the game is paused.
			if (mIsPaused)
				return;
			
			long timeNow = System.currentTimeMillis();
			mElapsedTime = timeNow - mStartTime;
			
			if (mElapsedTime >= MaxTime) {
				//Stop the game
				//Change the TextView's time to "00:00". It means an end of the game.
				if (mTextViewTime != null) {
					mTextViewTime.setText(getResources().getString(R.string.labelTime) + ": 00:00");
				}
				//Save the score
				if (mDbAdapter != null) {
					if (mDbAdapter.isInTop5(mPoints)) {
						// Stops further ticks before the save-score screen opens.
						mHandler.removeCallbacks(mRefreshTime);
						Intent i = new Intent(getBaseContext(), DialogSaveScoreActivity.class);
						i.putExtra("SCORE", mPoints);
						startActivity(i);
					} else {
						Toast.makeText(getBaseContext(), R.string.toastNoRecord, Toast.LENGTH_SHORT).show();
					}
				}
				// The game ends whether or not the score qualified.
				finish();
			} else {
				long diff = MaxTime - mElapsedTime;
				String timeToDisplay = DateUtils.formatElapsedTime(diff / 1000);
				Log.d("MORA_GAME", timeToDisplay);
				if (mTextViewTime != null) {
					mTextViewTime.setText(getResources().getString(R.string.labelTime) + ": " + timeToDisplay);
					// The next tick is posted only while the time view exists.
					mHandler.postDelayed(mRefreshTime, 1000);
				}				
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_screen);
        
        mTextViewTime = (TextView) findViewById(R.id.textViewTime);
        mTextViewLevel = (TextView) findViewById(R.id.textViewLevel);
        
        mBtnPause = (Button) findViewById(R.id.btnPause);
        mBtnReset = (Button) findViewById(R.id.btnReset);
        mBtnBestellen = (Button) findViewById(R.id.btnBestellen);
        
        mBtnPause.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Tag 1 means paused; null or 0 means running.
				Integer status = (Integer) mBtnPause.getTag(R.id.btnPause);

				if (status != null && status == 1) {
					mIsPaused = false;
					mBtnPause.setText(R.string.btnPause);
					
					long curTime = System.currentTimeMillis();
					long timePaused = curTime - mPausedTime;
					
					// Moving the start forward by the paused span leaves the elapsed time equal to
					// play time. A 12 s pause moves mStartTime 12000 ms later. Before the clock has
					// started, the preview's end starts it.
					if (mStartTime != 0) {
						mHandler.postDelayed(mRefreshTime, 1000);
						mStartTime += timePaused;
					}
					
					mBtnPause.setTag(R.id.btnPause, 0); //Nr=0; is not clicked		
				
				} else {
					mIsPaused = true;
					// Dropping the pending tick freezes the shown time.
					mHandler.removeCallbacks(mRefreshTime);
					mBtnPause.setText(R.string.btnResume);
					mBtnPause.setTag(R.id.btnPause, 1); //Nr=1; is paused
					
					// Start of the pause, subtracted on resume.
					mPausedTime = System.currentTimeMillis();
				}
			}

		});
        
        mBtnReset.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mHandler.removeCallbacks(mRefreshTime);
				newGame();
			}
		});
        
        mBtnBestellen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens the main screen on its tab 1.
				Intent i = new Intent(GameActivity.this, MainScreenActivity.class);
				i.putExtra("SET_CURRENT_TAB", 1);
				startActivity(i);
			}
		});
        
        //Adapters
        mDbAdapter = new DbAdapter(this);
        
        //Retry opening the database up to three times.
        boolean success = false;
        int tries = 0;
        // open() is called again at once after a failure; the third failure is thrown.
        while(! success) {
        	try {
        		mDbAdapter.open();
        		success = true;
        	} catch (Exception e) {
        		if (++tries == 3)
        			throw e;
        	}
        }
        
        mHandler = new Handler();
        
        mGameItems = new TreeMap<Integer, String>();
        mGameImages = new HashMap<String, Bitmap>();
        mItemPositions = new ArrayList<Integer>();
        
        // One position per tile, 0 to 15.
        for (int i=0; i<16; i++) {
        	mItemPositions.add(i);
        }
        mOpenedItems = new HashMap<String, ImageView>();
        
        newGame();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }

	/**
	 * Starts over from level 1: drops a pending preview end, clears the pause state, reshuffles
	 * positions with a time-seeded Random and zeroes the score. The reset button removes
	 * mRefreshTime before calling this.
	 */
	private void newGame() {
		mHandler.removeCallbacks(mRunCloseImagesAfterStart);
		mIsPaused = false;
		mBtnPause.setText(R.string.btnPause);
		mBtnPause.setTag(R.id.btnPause, 0);
		
		mGameItems.clear();
		Collections.shuffle(mItemPositions, new Random(System.currentTimeMillis()));
		
		mPoints = 0;
		mLevel = 0;
		nextLevel();
	}
	/**
	 * Applies per level, since nextLevel sets mStartTime back to 0.
	 */
	private static final long MaxTime = 180000;
	private long mLevelDelay = 5000;
	private int mLevel = 0;
	
	/**
	 * The delay uses the level before the increment: level 1 gets 5000 ms, level 3 gets 4000 ms,
	 * and level 9 onward the 1000 ms floor. The time label shows the full 180 s, "03:00".
	 */
	private void nextLevel() {
		
		mLevelDelay = 5000 - (mLevel * 500);
		if (mLevelDelay < 1000)
			mLevelDelay = 1000;
		mLevel++;
		mStartTime = 0;
		mIsPreview = false;
		mTextViewLevel.setText(getResources().getString(R.string.labelLevel) + ": " + mLevel);
		mTextViewTime.setText(getResources().getString(R.string.labelTime) + ": " + DateUtils.formatElapsedTime(180));
		new PrepareGameAsyncTask().execute();
	}
	
	/**
	 * Resets the level's counters and marks the preview; the tiles stay face up until
	 * mRunCloseImagesAfterStart fires after mLevelDelay.
	 */
	private void startGame() {
		mItemsFound = 0;
		mElapsedTime = 0;
		mIsPreview = true;
		Log.w("MORA_GAME_START_LEVEL", "Before StartTime: " + System.currentTimeMillis());
		mHandler.postDelayed(mRunCloseImagesAfterStart, mLevelDelay);
	}

	/**
	 * Shows the progress dialog, runs prepareGame off the UI thread, then binds tiles on the UI
	 * thread.
	 */
	private class PrepareGameAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			if (! result) {
				Toast.makeText(getBaseContext(), R.string.toastErrorWhileDwl, Toast.LENGTH_SHORT).show();
				finish();
			}
			
			int i=0;
			ImageView iv;
			if (mGameItems != null) {
				// Keys ascend, so i walks the tiles in position order; a missing tile view stops
				// the binding.
				for (int position: mGameItems.keySet()) {
					iv = (ImageView) findViewById(mImageViewsId[i++]);
					if (iv != null) {
						// Each tile gets a fresh listener, status 0 and its face-up image for the
						// preview.
						iv.setOnClickListener(new ImageClickListener());										
						String dbName = mGameItems.get(position);
						iv.setTag(TAG, dbName);
						iv.setTag(STATUS, 0);
						iv.setImageBitmap(mGameImages.get(dbName));
					} else {
						break;
					}
				}
			}
			
			// The game's products under the tiles, each from its stored image or downloaded from its URL.
			if (result) {
				mCrsImages = mDbAdapter.getGameImages(mCrsImages);
				((GridView) findViewById(R.id.gridViewGameProducts)).setAdapter(new GameCursorAdapter(GameActivity.this,
						mDbAdapter, R.layout.product_grid_item, mCrsImages, new String[] {}, new int[] {}));
			}
			
			// Any exception from a dialog that is not showing is ignored.
			try { dismissDialog(DIALOG_PROGRESS_DOWNLOAD); } catch (Exception e) {}
			startGame();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_PROGRESS_DOWNLOAD);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return prepareGame();
		}
    }
    
    /**
     * Runs on the background thread and polls DownloadThread.DONE once a second, ignoring
     * interrupts. Column 2 of each product row is the name, used both as the key and as the file
     * name under "snackapp" on external storage. BitmapFactory.decodeFile gives null for a file it
     * cannot decode. Each row takes the next two shuffled positions, so the first product lands at
     * list indexes 0 and 1.
     */
    private boolean prepareGame() {
    	while (! DownloadThread.DONE) {
    		try {
    			Thread.sleep(1000);
    		} catch (Exception e) {}
    	}
    	
    	String name;
    	Bitmap bmp;
    	
    	int i=0;
    	// A new game picks its products once the sync is done; none to pick gives false.
    	if (mDbAdapter != null && (mLevel > 1 || mDbAdapter.createGame())) {
			mCrs = mDbAdapter.getGameProducts(mCrs);
			String path = Environment.getExternalStorageDirectory().toString();
			while (! mCrs.isAfterLast()) {
				
				name = mCrs.getString(2);
				mGameItems.put(mItemPositions.get(i++), name);
				mGameItems.put(mItemPositions.get(i++), name);
				//Load pictures from sdcard
				bmp = BitmapFactory.decodeFile(path + "/snackapp/" + name + ".png");
				mGameImages.put(name, bmp);
				mCrs.moveToNext();
			}	
			
			return true;
		} 
		
		return false;
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog retDialog;
    	
    	switch (id) {
    	case DIALOG_PROGRESS_DOWNLOAD:
    		ProgressDialog progressDialog = new ProgressDialog(this);
    		progressDialog.setMessage(getResources().getString(R.string.preparingGame));
    		progressDialog.setIndeterminate(true);
    		retDialog = progressDialog;
    		break;
    		
    	case DIALOG_BACK_PRESSED:
    		AlertDialog.Builder builderBackPressed = new AlertDialog.Builder(this);
			builderBackPressed.setMessage(R.string.labelDialogExitGame);
			// Confirming ends the game and offers the score.
			builderBackPressed.setPositiveButton(R.string.btnSave, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// The score is saved as at the end of the time.
					if (mDbAdapter.isInTop5(mPoints))
						startActivity(new Intent(getBaseContext(), DialogSaveScoreActivity.class).putExtra("SCORE", mPoints));
					else
						Toast.makeText(getBaseContext(), R.string.toastNoRecord, Toast.LENGTH_SHORT).show();
					finish();
				}
			});
			builderBackPressed.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			retDialog = builderBackPressed.create();
			break;
			
		default:
			retDialog = null;
    	}
    	
    	return retDialog;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// A first Back press goes to onBackPressed; held-key repeats and other keys get the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Log.d("CDA", "onKeyDown Called");
			onBackPressed();
			handled = true;
		}
		
		if (!handled) {
            handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
    
    @Override
    public void onBackPressed() {
    	// With no points there is nothing to save, so the game closes at once.
    	if (mPoints > 0) {
    		showDialog(DIALOG_BACK_PRESSED);
    	} else {    		
    		finish();
    	}
    }
    
    @Override
    protected void onPause() {
    	// All pending runnables are dropped here and onResume reposts them. The time away does
    	// not count, as with the pause button.
    	mHandler.removeCallbacks(mRefreshTime);
		mHandler.removeCallbacks(mRunCloseImagesAfterStart);
		mHandler.removeCallbacks(mRunCloseBadPair);
		// If the button already paused the game, mPausedTime keeps that moment, so the button's
		// resume shifts the clock by the whole span; onResume skips the shift while mIsPaused.
		if (!mIsPaused)
			mPausedTime = System.currentTimeMillis();
		super.onPause();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// An interrupted preview waits its full delay again.
    	if (mIsPreview)
    		mHandler.postDelayed(mRunCloseImagesAfterStart, mLevelDelay);
    	else if (mStartTime != 0 && !mIsPaused) {
    		// Being away 30 s moves the start 30000 ms later.
    		mStartTime += System.currentTimeMillis() - mPausedTime;
    		mHandler.post(mRefreshTime);
    	}
    	// onPause dropped the closing of a bad pair, so it is posted again.
    	if (mOpenedItems.size() == 2)
    		mHandler.postDelayed(mRunCloseBadPair, 1000);
    }

    @Override
    protected void onDestroy() {
    	if (mDbAdapter != null) {
    		mDbAdapter.close();
    		mDbAdapter = null;
    	}
    	super.onDestroy();
    }
	
    /**
     * Opens a hidden tile, then either matches it with the open tile of the same name or keeps it
     * open.
     */
    private class ImageClickListener implements View.OnClickListener {

		
		public void onClick(View v) {
			
			//Ignore clicks while the game is paused
			if (mIsPaused)
				return;
			
			ImageView iv = (ImageView) v;
			String name = (String) iv.getTag(TAG);
			Integer status = (Integer) iv.getTag(STATUS);
			Log.d("MORA_GAME_STATUS", "status:" + status);
			// Only hidden tiles open, and none while a bad pair waits for mRunCloseBadPair.
			if (status <= 0 && mOpenedItems.size() != 2) {
				iv.setImageBitmap(mGameImages.get(name));
				iv.setTag(STATUS, 2);
				
				// The same name is already open, so both tiles become matched.
				if (mOpenedItems.containsKey(name)) {
					mItemsFound++;
					mPoints++;
					iv.setTag(STATUS, 1);
					mOpenedItems.get(name).setTag(STATUS, 1);
					mOpenedItems.clear();
					
					// Eight pairs cover all 16 tiles.
					if (mItemsFound == 8) {
						mHandler.removeCallbacks(mRefreshTime);
						Toast.makeText(getBaseContext(), R.string.labelDone, Toast.LENGTH_SHORT).show();
						//Level completed, start the next one
						nextLevel();
					}
				} else {
					mOpenedItems.put(name, iv);
				}
				
				if (mOpenedItems.size() == 2) {
					//Bad Pair: 10 seconds penalty, and the images will be closed automatically.
					mStartTime -= 10000;
					mHandler.postDelayed(mRunCloseBadPair, 1000);
				}
			}
			
		}
		
	}
    
}
