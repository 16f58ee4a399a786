/*
 * Started service that launches product-list downloads and records the device's position. Each
 * start request decides whether to force a download, from the intent extra or else from the
 * DONE_WITH_ERRORS flag left by the previous DownloadThread, and passes that to a StartThread. The
 * StartThread builds a feed URL from the stored language and country, then replaces any running
 * DownloadThread while holding a lock on the service. Only the first start request also looks up a
 * location: it saves the last known fix, then listens to one provider for at most 20 seconds.
 * Coordinates are kept as strings in the default shared preferences.
 */
package com.sysavan.mora.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

public class SyncService extends Service {

	public static final String FORCE_START_DOWNLOAD = "FORCE_START_DOWNLOAD";
	public static final String DONE_WITH_ERRORS = "DONE_WITH_ERRORS";
	
	/**
	 * Assigned at the start of every start request, before StartThread, getLocation and the
	 * listener read it.
	 */
	private SharedPreferences mSharedPref;
	
	private LocationManager mLocationManager;
	private MyLocationListener mLocationListener;

	/**
	 * Read and replaced only inside the synchronized block in StartThread.run, so starts that
	 * overlap are handled one after another.
	 */
	DownloadThread mDownloadThread;

	/**
	 * StartThread appends "(language-country).xml" to this base.
	 */
	private static final String PRODUCT_LIST_URL = "http://feed.example/productfeed";

	/**
	 * Created when the service object is built, so mEndGPSSearch runs on that thread's looper.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate() {
		
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		if (mLocationListener == null)
			mLocationListener = new MyLocationListener();
		
	}

	/**
	 * Older start callback with the same body as onStartCommand. Because onStartCommand is
	 * overridden without calling super, the framework does not run both for one request.
	 */
	public void onStart(Intent aIntent, int aStartId) {
		
		// Get the application's preferences
		mSharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		
		boolean aForceStart = aIntent.getBooleanExtra(FORCE_START_DOWNLOAD, false);
		// Example: the extra is absent but the last download failed, so the flag is true and the
		// download runs even if less than a week has passed.
		if (!aForceStart) {
			aForceStart = mSharedPref.getBoolean(DONE_WITH_ERRORS, false);
		}
		StartThread aStartThread = new StartThread(aForceStart);
		aStartThread.start();
	
		// startId 1 is the first request since the service was created, so later requests skip the
		// location lookup.
		if (aStartId == 1) {
			getLocation();
		}
		super.onStart(aIntent, aStartId);
	}
	
	@Override
	public int onStartCommand(Intent aIntent, int aFlags, int aStartId) {
		// Get the application's preferences
		mSharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		
		// aIntent is used without a null check; with START_NOT_STICKY the system does not restart
		// the service with a null intent.
		boolean aForceStart = aIntent.getBooleanExtra(FORCE_START_DOWNLOAD, false);
		if (!aForceStart) {
			aForceStart = mSharedPref.getBoolean(DONE_WITH_ERRORS, false);
		}
		StartThread aStartThread = new StartThread(aForceStart);
		aStartThread.start();
	
		if (aStartId == 1) {
			getLocation();
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public IBinder onBind(Intent aIntent) {
		// Binding is not supported, so LocalBinder is never handed out here.
		return null;
	}

	private void getLocation() {
		Location lastKnownLocation;

		// A stored GPS fix is preferred; the network fix is read only when GPS has none.
		lastKnownLocation = mLocationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (lastKnownLocation == null) {
			lastKnownLocation = mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (lastKnownLocation != null) {
			SharedPreferences.Editor aEd = mSharedPref.edit();
			aEd.putString("CURRENT_LATITUDE", String.valueOf(lastKnownLocation.getLatitude()));
			aEd.putString("CURRENT_LONGITUDE", String.valueOf(lastKnownLocation.getLongitude()));
			aEd.commit();
		}

		// Prefer GPS updates, fall back to the network provider; either
		// search is stopped after 20 seconds.

		boolean gpsOK = false;
		boolean wifiOK = false;

		// Only one provider is listened to. If neither is enabled, no updates are requested and no
		// timeout is posted.
		gpsOK = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gpsOK) {
			// Minimum time and distance of 0 ask for updates as often as the provider gives them.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
					mLocationListener);
			// The same 20000 ms timeout applies to either provider.
			mHandler.postDelayed(mEndGPSSearch, 20000);
		} else {
			wifiOK = mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (wifiOK) {
				mLocationManager
						.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
								mLocationListener);
				mHandler.postDelayed(mEndGPSSearch, 20000);
			}
		}
	}

	private Runnable mEndGPSSearch = new Runnable() {
	    public void run() {
	        // search timed out, remove the location listener
	        if ((mLocationManager != null) && (mLocationListener != null)) {
	            mLocationManager.removeUpdates(mLocationListener);
	        }
		}
	};	

	/**
	 * Saves the first fix it receives over the stored coordinates, then unregisters itself; the
	 * other provider callbacks do nothing.
	 */
	private class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location loc) {
			if (loc != null) {
				SharedPreferences.Editor aEd = mSharedPref.edit();
				aEd.putString("CURRENT_LATITUDE", String.valueOf(loc.getLatitude()));
				aEd.putString("CURRENT_LONGITUDE", String.valueOf(loc.getLongitude()));
				aEd.commit();
				// The timeout posted in getLocation still runs later and calls removeUpdates
				// again.
				mLocationManager.removeUpdates(this); // we use the first result
			}
		}

		public void onProviderDisabled(String provider) {
			
		}

		public void onProviderEnabled(String provider) {
			
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Runs off the main thread because replacing the download may block on join.
	 */
	private class StartThread extends Thread {

		private boolean mForceStart;
		
		public StartThread(boolean aForceStart) {
			mForceStart = aForceStart;
		}
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			
			String aLanguage = mSharedPref.getString("KEY_LANGUAGE_CODE", "");
			String aCountry = mSharedPref.getString("KEY_COUNTRY_CODE", "");
			
			// Example: language "en" and country "US" give PRODUCT_LIST_URL followed by
			// "(en-US).xml".
			String aUrl = PRODUCT_LIST_URL + "(" + aLanguage + "-" + aCountry + ").xml";

			Log.e("SYNC_SERVICE", aUrl);
			
			// One start thread at a time stops the running download and starts the next.
			synchronized (SyncService.this) {
				if (mDownloadThread != null) {
					DownloadThread.MUST_STOP = true;
					try {
						// join blocks until the previous download has ended, so two downloads
						// never overlap and the static flags are reset only after the old thread
						// has finished. An interruption is only printed, and the new thread is
						// started anyway.
						mDownloadThread.join();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				mDownloadThread = new DownloadThread(SyncService.this, mForceStart);
				// The flags are static, so they are reset before the new thread starts rather than
				// being kept per instance.
				DownloadThread.MUST_STOP = false;
				DownloadThread.DONE = false;
				mDownloadThread.setUrl(aUrl);
				mDownloadThread.start();
			}
		}
	}
	
	/**
	 * Gives a bound client direct access to this service object.
	 */
	public class LocalBinder extends Binder {
		public SyncService getService() {
			return SyncService.this;
		}
	}
}
