/*
 * Reports only whether Wi-Fi is connected at this moment. A mobile-data connection still gives
 * false.
 */
package com.sysavan.gemorolib.sync.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public final class Connectivity {

    private Connectivity() {
    }

    public static boolean isConnectedViaWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo gives null on a device without Wi-Fi.
        return wifi != null && wifi.isConnected();
    }
}
