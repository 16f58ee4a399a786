/*
 * RelativeLayout, built only from XML, that carries a Caffes object set and read by callers; the
 * view itself does nothing with it.
 */
package com.sysavan.mora.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sysavan.mora.objects.Caffes;

public class MapPopup extends RelativeLayout {

	/**
	 * Null until setInformation is called.
	 */
	private Caffes Information;
	
	public MapPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public void setInformation(Caffes pInformation) {
		Information = pInformation;
	}

	public Caffes getInformation() {
		return Information;
	}
}
