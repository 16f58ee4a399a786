/*
 * Adds one field to OverlayItem: the Caffes given at construction, which getCaffes returns and
 * nothing replaces.
 */
package com.sysavan.mora.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.sysavan.mora.objects.Caffes;

/**
 * A map marker that carries the outlet it stands for, so a tap can show that outlet.
 */
public class MyOverlayItem extends OverlayItem
{
	private Caffes	mCaffes;

	public MyOverlayItem(GeoPoint point, String title, String snippet, Caffes caffes)
	{
		super(point, title, snippet);
		mCaffes = caffes;
	}

	public Caffes getCaffes()
	{
		return mCaffes;
	}
}
