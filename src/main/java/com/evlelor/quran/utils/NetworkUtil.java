/*
 * Maps the active network to one of three int codes, reading ConnectivityManager afresh on each
 * call and keeping no state between calls.
 */
package com.evlelor.quran.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * 0 when no network is connected, else 1 for Wi-Fi and 2 for any other network.
     */
    public static int getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network and one that exists but is not yet connected both give
        // TYPE_NOT_CONNECTED.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        // Every connected type other than Wi-Fi, ethernet included, falls through to TYPE_MOBILE.
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        return TYPE_MOBILE;
    }
}
