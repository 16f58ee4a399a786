/*
 * Declares three operations: a last-location query taking a minimum distance and a minimum time, a
 * cancel call, and a setter for a LocationListener.
 */
package com.sysavan.gemorolib.utils.base;

import android.location.Location;
import android.location.LocationListener;

public interface ILastLocationFinder {
    public Location getLastBestLocation(int minDistance, long minTime);
    public void cancel();
    public void setChangedLocationListener(LocationListener l);
}
