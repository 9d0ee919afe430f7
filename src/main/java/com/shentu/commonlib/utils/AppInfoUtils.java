package com.shentu.commonlib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether QQ or TIM is installed. */
public class AppInfoUtils {

    public static boolean QQInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean QQTimInstalled(Context context) {
        return isInstalled(context, "com.tencent.tim");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0, since only existence matters. A package hidden by Android 11 package
            // visibility rules also reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
