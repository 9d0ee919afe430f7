/*
 * Reduces the active network's transports to one of three int codes, which
 * DeviceUtil.getNetSignalLevel compares with TYPE_WIFI.
 */
package com.shentu.commonlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/** The active network's type. */
public class NetUtil {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /** TYPE_WIFI (1), TYPE_MOBILE (2), or TYPE_NONE (0) when no Wi-Fi or mobile network is active. */
    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Null when there is no active network.
        if (caps == null) {
            return TYPE_NONE;
        }
        // Wi-Fi is checked first, so a network with both transports reports TYPE_WIFI; Ethernet
        // alone gives TYPE_NONE.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return TYPE_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return TYPE_MOBILE;
        }
        return TYPE_NONE;
    }
}
