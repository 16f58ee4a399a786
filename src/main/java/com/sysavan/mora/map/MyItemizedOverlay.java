/*
 * Keeps its markers in a list that the map reads through size and createItem once populateNow has
 * run. onTap reuses the single popup given to the constructor for whichever marker was hit: it
 * fills the popup with that outlet, moves it onto the map at the marker's point, and animates the
 * map there.
 */
package com.sysavan.mora.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.sysavan.mora.R;
import com.sysavan.mora.objects.Caffes;
import com.sysavan.mora.views.MapPopup;

import java.util.ArrayList;

/**
 * The outlet markers. A tap on one fills the shared MapPopup with that outlet and places the popup
 * on the map above it; MapScreenActivity finds the popup again by its id to open the details or
 * remove it on back.
 */
public class MyItemizedOverlay extends ItemizedOverlay<MyOverlayItem>
{
	private ArrayList<MyOverlayItem>	mOverlays	= new ArrayList<MyOverlayItem>();
	private MapView						mMapView;
	private MapPopup					mPopUp;

	public MyItemizedOverlay(Context context, MapView mapView, MapPopup popUp, Drawable defaultMarker)
	{
		// The marker's bottom centre sits on the outlet.
		super(boundCenterBottom(defaultMarker));
		mMapView = mapView;
		mPopUp = popUp;
	}

	public void addOverlay(MyOverlayItem overlay)
	{
		// An item added after populateNow is not shown until populateNow runs again, because the
		// map reads the list only during populate.
		mOverlays.add(overlay);
	}

	/**
	 * Hands the collected items to the map; call it once after the last addOverlay.
	 */
	public void populateNow()
	{
		// populate is protected in ItemizedOverlay, so this public wrapper lets the code that
		// builds the overlay trigger it.
		populate();
	}

	@Override
	protected MyOverlayItem createItem(int i)
	{
		return mOverlays.get(i);
	}

	@Override
	public int size()
	{
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index)
	{
		MyOverlayItem item = mOverlays.get(index);
		Caffes c = item.getCaffes();
		mPopUp.setInformation(c);

		((TextView) mPopUp.findViewById(R.id.textViewName)).setText(c.FullName);
		((TextView) mPopUp.findViewById(R.id.textViewAddress)).setText(c.Address);

		// One popup serves all markers: it leaves its old place before it is added at the new one.
		mMapView.removeView(mPopUp);
		MapView.LayoutParams lp = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		mMapView.addView(mPopUp, lp);
		mMapView.getController().animateTo(item.getPoint());

		// Returning true marks the tap as handled, so it is not passed on to other overlays.
		return true;
	}
}
