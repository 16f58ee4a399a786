/*
 * Shows cafés on a map and their details: onCreate inflates a map view and a details view once and
 * swaps them inside one layout, first showing the map centered on a location stored in shared
 * preferences. GetAddressesAsyncTask finds cafés around a latitude/longitude pair, or around the
 * first geocoder match for text typed into the search dialog, downloads and parses an XML feed off
 * the main thread, then replaces the café markers and moves the map. Clicking the popup handed to
 * the marker overlay opens the details view; back steps from details to map, then closes the
 * popup, then finishes.
 */
package com.sysavan.mora;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.sysavan.mora.map.MyItemizedOverlay;
import com.sysavan.mora.map.MyOverlayItem;
import com.sysavan.mora.map.MyPositionItemizedOverlay;
import com.sysavan.mora.objects.Caffes;
import com.sysavan.mora.views.MapPopup;
import com.sysavan.mora.xml.LocationListXMLHandler;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MapScreenActivity extends MapActivity 
{
	/**
	 * Same value as the id given to the popup view in populateMapView.
	 */
	public static final int POPUP_ID = R.layout.map_popup;
	
	private MapView mMapView;
	private LayoutInflater mInflater;
	private RelativeLayout mapScreenView;
	private LinearLayout detailsView;
	private MapController mMapController;
	private MapPopup mPopUp;
	/**
	 * Point the map moves to when results arrive; null means center on the middle of the results.
	 * Set from preferences on first load, from the map center when the popup is clicked, and
	 * cleared when a typed search starts.
	 */
	private GeoPoint mCenter;
	private ProgressBar mProgressBar;
	private LinearLayout mLayout;
	
	private static final String BASE_SEARCH_URL = "http://phoneapi.reseller.example/xmlhttp/resellerfeed.ashx?";
	
	/**
	 * True while the details view is shown in place of the map; read by onBackPressed.
	 */
	private boolean mIsDetails;
	
	private static final int DIALOG_SEARCH = 3;
	private static final String SEARCH_QUERY = "SEARCH_QUERY";
	
    /**
     * Preference keys holding the current location as decimal-degree strings, read when the map is
     * first built.
     */
    public static final String CURRENT_LATITUDE = "CURRENT_LATITUDE";
    public static final String CURRENT_LONGITUDE = "CURRENT_LONGITUDE";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        
        mLayout = (LinearLayout) findViewById(R.id.layoutMapScreen);
        
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Both views are inflated once without a parent; populateMapView and populateDetailsView
        // move them in and out of mLayout, so each keeps its state between swaps.
        mapScreenView = (RelativeLayout) mInflater.inflate(R.layout.map_screen, null, false);
        detailsView = (LinearLayout) mInflater.inflate(R.layout.map_details, null, false);
       
		populateMapView();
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
	public boolean onSearchRequested() 
	{
		// Shows the text-search dialog; returning true reports the search request as handled.
		showDialog(DIALOG_SEARCH);
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result;
		switch (id)
		{
			case DIALOG_SEARCH:
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.dialogSearchTitle);
				// Set an EditText view to get user input 
				final EditText input = new EditText(this);
				alert.setView(input);
				alert.setPositiveButton(R.string.btnSearchMap, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						String value = input.getText().toString();
						// The background task gets the single typed string, so it geocodes it;
						// mCenter is cleared so onPostExecute, which runs on the main thread after
						// this handler returns, centers on the found cafés rather than the old
						// point.
						new GetAddressesAsyncTask().execute(value);
						mCenter = null;
						dialog.cancel();
					}
				});

				result = alert.show();
				break;
			default:
				result = super.onCreateDialog(id);
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Only the first back press goes to onBackPressed; repeats from a held key fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            result = true;
    	} else {
    		result = super.onKeyDown(keyCode, event); 
    	}
		return result;
	}

	@Override
	public void onBackPressed() 
	{
		if(mIsDetails)
		{
			mIsDetails = false;
			if (getCurrentFocus() != null) getCurrentFocus().clearFocus(); // nothing has focus in touch mode
			// mMapView is already set here, so populateMapView only swaps the map layout back in
			// and starts no new download.
			populateMapView();
		} 
		else 
		{
			// Finds the popup by the id it got in populateMapView; null means it isn't attached to
			// the map view.
			View v = mMapView.findViewById(R.layout.map_popup);
			if (v != null)
			{
				mMapView.removeView(v);
			} else  finish();
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() 
	{
		return false;
	}
	
    private void populateMapView()
    {
    	mLayout.removeView(detailsView);
    	mLayout.addView(mapScreenView);
    	
    	// Map, popup, progress bar and position marker are set up only on the first call; later
    	// calls just swap the layout back.
    	if(mMapView == null)
    	{
    		
	    	mMapView = (MapView)mapScreenView.findViewById(R.id.mapview);
			mMapView.setBuiltInZoomControls(true);
			mMapView.setClipToPadding(true);
			            
			mMapController = mMapView.getController(); 

			mMapController.setZoom(14); // Zoom 1 is world view
			
			mPopUp = (MapPopup) mInflater.inflate(R.layout.map_popup,
					mMapView, false);	
			
			// A fixed id lets onBackPressed look the popup up inside mMapView.
			mPopUp.setId(R.layout.map_popup);
			
			mPopUp.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					
					mIsDetails = true;
					mCenter = mMapView.getMapCenter();
					populateDetailsView();
					
				}
			});
			
			mProgressBar = (ProgressBar)mapScreenView.findViewById(R.id.progressBar);
			
			
			//Center map on the stored current location
	    	if(mCenter == null)
	    	{
	    		 
		    	SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(MapScreenActivity.this);
		    	// Coordinates are stored as strings; 52 and 5 are used when no location was saved.
		    	String lat = spref.getString(CURRENT_LATITUDE, "52");
		    	String lon = spref.getString(CURRENT_LONGITUDE, "5");
		    	
		    	try
		    	{
		    		// GeoPoint takes integer microdegrees: a stored latitude of "52.5" becomes
		    		// 52.5 × 1E6 = 52500000, with further decimals cut off by the cast.
		    		int centerLat = (int)(Double.parseDouble(lat) * 1E6);
		    		int centerLon = (int)(Double.parseDouble(lon) * 1E6);
		    		mCenter = new GeoPoint(centerLat, centerLon);
		    	} 
		    	catch(Exception e)
		    	{
		    	     // If the stored coordinates can't be parsed, center the map on a default location.
		    		 mCenter = new GeoPoint(52000000, 5000000);
		    	}
	    	}
			
			// Back to decimal degrees, e.g. 52500000 / 1E6 = 52.5, because the two-argument task
			// puts the values straight into the query string.
			double latDouble = mCenter.getLatitudeE6()/1E6;
			double lonDouble = mCenter.getLongitudeE6()/1E6;
			
			new GetAddressesAsyncTask().execute(String.valueOf(latDouble), String.valueOf(lonDouble));
			
			//get the MylocationOverlay icon drawable
	    	Drawable myLocationDrawable = getResources().getDrawable(R.drawable.current_gps);
			
			//our MylocationOverlay 
			MyPositionItemizedOverlay myPositionOverlay;
	
			myPositionOverlay = new MyPositionItemizedOverlay(myLocationDrawable);
			OverlayItem item = new OverlayItem(mCenter, "", "");
			myPositionOverlay.addOverlay(item);
			myPositionOverlay.populateNow();
			mMapView.getOverlays().add(myPositionOverlay);
			
    	}
    }
    
    private void populateDetailsView()
    { 
    	mLayout.removeView(mapScreenView);
    	mLayout.addView(detailsView);
    	
    	// The popup holds the café last shown in it; with null no field is filled and the view
    	// keeps its earlier text.
    	final Caffes c = mPopUp.getInformation();
    	
    	if(c != null)
    	{
    		TextView tvName = (TextView)detailsView.findViewById(R.id.textViewName);
    		if(tvName != null)
    		{
    			tvName.setText(c.FullName);
    		}
    		
    		TextView tvAddress = (TextView)detailsView.findViewById(R.id.textViewAddress);
    		if(tvAddress != null)
    		{
    			tvAddress.setText(c.Address);
    		}
    		
    		TextView tvPostalCode = (TextView)detailsView.findViewById(R.id.textViewPostalCode);
    		if(tvPostalCode != null)
    		{
    			// Postal code and city share one line, separated by four spaces.
    			tvPostalCode.setText(c.Zipcode + "    " + c.City);
    		}
    		
    		TextView tvPhone = (TextView)detailsView.findViewById(R.id.textViewPhone);
    		if(tvPhone != null && c.Phone != null)
    		{
    			tvPhone.setText(c.Phone.trim());
    		}
    		
    		ImageButton btnCall = (ImageButton)detailsView.findViewById(R.id.btnCall);
    		if(btnCall != null)
    		{
    			SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(MapScreenActivity.this);
    			String code = spref.getString("KEY_COUNTRY_CODE", "");
    			// The call button shows only when the stored country code is exactly "NL"; with
    			// none stored the default "" hides it.
    			if(code.compareTo("NL") == 0)
    			{
    				btnCall.setVisibility(View.VISIBLE);
    				
    				btnCall.setOnClickListener(new View.OnClickListener()
        			{
            				public void onClick(View v)
            				{
            					try
            					{
            						// Hyphens are removed before building the tel: URI;
            						// ACTION_DIAL opens the dialer with the number filled in
            						// rather than placing the call.
            						String phone = c.Phone.replace("-", "");
            						
            						Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
            						
            						startActivity(callIntent);
            						
		        				} catch (ActivityNotFoundException e) 
		        				{
		        					// If no app handles the dial intent, the failure is only
		        					// logged.
		        					Log.e("Mora", "Call failed", e);
		        				}
            				}
        				});
    			} else btnCall.setVisibility(View.GONE);
    		}
    	}
    }
    
	private class GetAddressesAsyncTask extends AsyncTask<String, Void, LinkedList<Caffes>>
	{		
		@Override
		protected void onPostExecute(LinkedList<Caffes> result) 
		{
			// A null or empty list, from a failed download or no geocoder match, takes the
			// no-results branch.
			if(result != null && result.size() > 0)
			{
				Drawable defaultDrawable = getResources().getDrawable(R.drawable.locations_button);
				// The loop below walks the overlays from the end so removing one doesn't shift the
				// indices still to be visited; only MyItemizedOverlay instances go.
				List<Overlay> mapOverlays = mMapView.getOverlays();
				// The markers of an earlier search give way to these.
				for (int i = mapOverlays.size() - 1; i >= 0; i--)
					if (mapOverlays.get(i) instanceof MyItemizedOverlay) mapOverlays.remove(i);
				MyItemizedOverlay itemizedOverlay = new MyItemizedOverlay(getBaseContext(), mMapView, mPopUp, defaultDrawable);       
				
				
				// Accumulators start at opposite ends (max low, min high) so the first café inside
				// those bounds replaces all four.
				int maxLatitude = -81000000;
				int minLatitude = 81000000;
				int minLongitude = 181000000; 
				int maxLongitude = -181000000; 
						  
				for (Caffes c : result) 
				{ 	      
					// Feed coordinates are decimal degrees, turned into the microdegrees GeoPoint
					// needs.
					int longitude = (int) (c.Longitude * 1E6);  
					int latitude = (int) (c.Latitude * 1E6);
					  
					GeoPoint point = new GeoPoint(latitude,longitude); 
					MyOverlayItem overlayitem = new MyOverlayItem(point, "Title", "Snipet",c);  
		               
					itemizedOverlay.addOverlay(overlayitem);      
					  

					if (latitude<minLatitude) 
					{ 
						minLatitude = latitude;
					}  

					if (latitude>maxLatitude)
					{ 
						maxLatitude = latitude;
					}  

					if (longitude<minLongitude)
					{ 
						minLongitude = longitude;
					}  

					if (longitude>maxLongitude) 
					{ 
						maxLongitude = longitude;
					}  
				}   
				
				itemizedOverlay.populateNow();
				mapOverlays.add(itemizedOverlay);

				int latSpan = maxLatitude - minLatitude  ;
				int longSpan = maxLongitude - minLongitude;   

				mMapController.setZoom(14); 
				// Midpoint of the box: cafés at latitudes 52000000 and 52400000 give (52400000 +
				// 52000000) / 2 = 52200000.
				int centerLat = (maxLatitude + minLatitude)/2;
				int centerLong = (maxLongitude + minLongitude)/2;
				
				// A non-null mCenter (first load, or a center saved by a popup click) wins; after
				// a typed search it is null and the map moves to the midpoint.
				if(mCenter != null) mMapController.animateTo(mCenter);
				else 
				{
					mMapController.animateTo(new GeoPoint(centerLat, centerLong));
				}
				
			} else //showing page when no results were found
			{
				Toast.makeText(getBaseContext(), R.string.toastNoResutsOnMap, Toast.LENGTH_SHORT).show();
				
				// With no results and no center, the current map center is stored, so later
				// results move the map there.
				if(mCenter == null) mCenter = mMapView.getMapCenter();
				mMapController.animateTo(mCenter);
			}
			
			// Hides the progress bar from onPreExecute in both branches.
			mProgressBar.setVisibility(View.GONE);
			
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() 
		{
			mProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected LinkedList<Caffes> doInBackground(String... params) 
		{
			String url = "";
			// One argument is free text for the geocoder, of which only the first match is used;
			// two are latitude and longitude strings.
			if(params.length == 1)
			{
				Geocoder geocoder = new Geocoder(MapScreenActivity.this);
				try 
				{
					List<Address> results = geocoder.getFromLocationName(params[0], 1);
					if(results != null && results.size() > 0)
					{
						Address address = results.get(0);
						url = BASE_SEARCH_URL + "geolat=" + address.getLatitude() + "&geolon=" + address.getLongitude();
						Log.e("MapSearch", url);
					}
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			} else if(params.length == 2)
			{
				String lat = params[0];
				String lon = params[1];
				url = BASE_SEARCH_URL + "geolat=" + lat + "&geolon=" + lon;
				 Log.e("MapSearch", url);
			}
			
			// An empty url (no geocoder match, geocoder error, or another argument count) returns
			// null without any download.
			if(url.length() > 0) return downloadCaffes(url);
			else return null;
		}
	}
	
	/**
	 * Called from doInBackground: opens the feed URL, parses it with a SAX reader feeding
	 * LocationListXMLHandler and returns the handler's list; any exception is logged and yields
	 * null.
	 */
	private LinkedList<Caffes> downloadCaffes(String urlString)
	{
		LinkedList<Caffes> list = null;
		try 
		{
			URL url = new URL(urlString);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Don't resolve external entities in the downloaded feed
			try
			{
				// A reader that doesn't support these features throws SAXException, which is
				// ignored so parsing still goes ahead.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException ignored)
			{
			}
			LocationListXMLHandler searchListHandler = new LocationListXMLHandler(MapScreenActivity.this);
			xr.setContentHandler(searchListHandler);
			InputStream in = url.openStream();
			try
			{
				xr.parse(new InputSource(in));
			}
			finally
			{
				// The stream is closed even when parsing throws.
				in.close();
			}
			
			list = searchListHandler.getList();
			
		} 
		catch (Exception e)
		{
			Log.e("Caffes", "CaffesQueryError", e);
		} 
		
		return list;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case R.id.menuItemSearch:
				onSearchRequested();
				break;
		}
		// Every item is reported as handled, including ones other than search.
		return true;
	}
}
