package com.mobile.game.sdklib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Reads the application's manifest meta-data. */
public class CommonMetaDataTool {

    /** The int meta-data value under key, or def when the app has none. */
    public static int getAppMetaDataInt(Context context, String key, int def) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data tags.
            if (info.metaData == null) {
                return def;
            }
            // A value under key with another type also gives def, as Bundle.getInt does.
            return info.metaData.getInt(key, def);
        } catch (PackageManager.NameNotFoundException e) {
            SDKLogPrinter.print("getAppMetaDataInt " + key + ": " + e);
            return def;
        }
    }
}
