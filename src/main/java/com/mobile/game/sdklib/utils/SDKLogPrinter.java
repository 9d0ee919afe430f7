package com.mobile.game.sdklib.utils;

import android.util.Log;

/** Logging of the SDK layer through android.util.Log. */
public class SDKLogPrinter {
    private static final String TAG = "SDKLogPrinter";

    public static void print(String msg) {
        // Debug level under one tag for the whole SDK layer, with no build switch.
        Log.d(TAG, msg);
    }
}
