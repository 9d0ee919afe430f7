// Stand-in for the Hume channel reader (not served): the channel is the comment of the APK's zip
// file, the plainest place an APK carries one.
package com.bytedance.hume.readapk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.zip.ZipFile;

public class HumeSDK {
    private static final String TAG = "HumeSDK";

    /** The APK's zip comment, trimmed; "" when it has none or the APK cannot be read. */
    public static String getChannel(Context context) {
        String apkPath = context.getApplicationInfo().sourceDir;
        if (apkPath == null) {
            return "";
        }
        try (ZipFile apk = new ZipFile(apkPath)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (IOException e) {
            Log.w(TAG, "cannot read the channel of " + apkPath + ": " + e);
            return "";
        }
    }
}
