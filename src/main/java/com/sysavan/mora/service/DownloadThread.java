/*
 * Refreshes the product list in the background at most once a week unless a start is forced. run
 * reads the last download time from the default shared preferences, calls downloadProducts to
 * stream the XML feed through ProductListXMLHandler, then stores the new time. downloadProducts
 * records whether anything failed under DONE_WITH_ERRORS, which SyncService reads to force the
 * next run. setUrl must be called before start, because downloadProducts builds its URL from that
 * value.
 */
package com.sysavan.mora.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.sysavan.mora.xml.ProductListXMLHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DownloadThread extends Thread {

	private Context mContext;
	private String mProductListURL;
	private boolean mForceStart;

	/**
	 * Preference key holding the time of the last download attempt, in milliseconds from
	 * System.currentTimeMillis.
	 */
	public static final String LAST_DOWNLOADED = "LAST_DOWNLOADED";

	public static boolean MUST_STOP = false;
	/**
	 * Static, so it is shared by every instance; SyncService resets it to false before each start,
	 * and run sets it to true as its last step, whether or not anything was downloaded.
	 */
	public static boolean DONE = false;

	public DownloadThread(Context ctx, boolean forceStart) {
		mContext = ctx;
		mForceStart = forceStart;
	}

	public void setUrl(String productUrl) {
		mProductListURL = productUrl;
	}
    
	@Override
	public void run() {
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		SharedPreferences aSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		long aTime = aSharedPref.getLong(LAST_DOWNLOADED, 0);
		long aCurrentTime = System.currentTimeMillis();
		
		// With no stored time, aTime is 0, so the first run always downloads. The timestamp is
		// written even when downloadProducts failed; a retry comes only from the DONE_WITH_ERRORS
		// flag, through SyncService.
		if(mForceStart || aCurrentTime-aTime > DateUtils.WEEK_IN_MILLIS) { 
			downloadProducts();

			SharedPreferences.Editor aEd = aSharedPref.edit();
			aEd.putLong(LAST_DOWNLOADED, aCurrentTime);
			aEd.commit();
		}

		DONE = true;
	}

	private void downloadProducts() {

		boolean error = false;
		InputStream aFeedStream = null;
		try {
			URL productFeedUrl = new URL(mProductListURL);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities from the downloaded feed
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
			ProductListXMLHandler productListHandler = new ProductListXMLHandler(mContext);
			xr.setContentHandler(productListHandler);
			// The stream is opened only after the handler is attached, so a setup failure above
			// leaves aFeedStream null and the finally block has nothing to close.
			aFeedStream = productFeedUrl.openStream();
			InputSource aInputSource = new InputSource(aFeedStream);

			// Parsing drives the ProductListXMLHandler callbacks; whatever the feed produces is
			// handled there, not here.
			xr.parse(aInputSource);
		} catch (SAXException ex) {
			// Every failure (parse, unknown host, bad URL or any other exception) is only logged
			// and turns error on, so no exception leaves this method.
			Log.d("DOWNLOAD_THREAD", "Error:", ex);
			error = true;
		} catch (UnknownHostException ex) {
			Log.d("DOWNLOAD_THREAD", "Error:", ex);
			error = true;
		} catch (Exception ex) {
			Log.d("DOWNLOAD_THREAD", "Error:", ex);
			error = true;
		} finally {
			// Closing happens on every path, and a failure to close is ignored so it cannot change
			// the error result.
			if (aFeedStream != null) {
				try {
					aFeedStream.close();
				} catch (IOException ex) {
				}
			}
		}

		// Written on success too, so a retried download clears the flag SyncService reads.
		SharedPreferences aSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = aSharedPref.edit();
		editor.putBoolean("DONE_WITH_ERRORS", error);
		editor.commit();
	}

}
