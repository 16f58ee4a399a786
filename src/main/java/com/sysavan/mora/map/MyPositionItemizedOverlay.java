/*
 * Uses the same list-backed pattern as MyItemizedOverlay, but with plain OverlayItems and no onTap
 * override, so a tap on the marker gets the library's default handling.
 */
package com.sysavan.mora.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Draws the own position marker. Items are collected with addOverlay and shown after populateNow.
 */
public class MyPositionItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem>	mOverlays	= new ArrayList<OverlayItem>();

	public MyPositionItemizedOverlay(Drawable defaultMarker)
	{
		// The marker's bottom centre sits on the position.
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay)
	{
		mOverlays.add(overlay);
	}

	/**
	 * Hands the collected items to the map; call it once after the last addOverlay.
	 */
	public void populateNow()
	{
		populate();
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return mOverlays.get(i);
	}

	@Override
	public int size()
	{
		// The map asks for size and createItem during populate, so the list must keep its items
		// after that call.
		return mOverlays.size();
	}
}
