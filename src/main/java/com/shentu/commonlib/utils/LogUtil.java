package com.shentu.commonlib.utils;

import android.util.Log;

/** Logging through android.util.Log. */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void print(String tag, String msg) {
        // Debug level, under the caller's tag.
        Log.d(tag, msg);
    }

    /** Logs the exception with its stack trace. */
    public static void printExceptionInfo(Throwable e) {
        // Error level, always under the tag "LogUtil".
        Log.e(TAG, e.toString(), e);
    }
}
