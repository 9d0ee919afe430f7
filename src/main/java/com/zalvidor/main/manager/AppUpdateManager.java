/*
 * A stateless eager singleton: updateApp streams the URL into a file on a thread named after TAG
 * and logs the outcome; on success it moves to the UI thread to wrap the file in a content Uri for
 * ApplicationUtil.installApk.
 */
package com.zalvidor.main.manager;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.shentu.commonlib.utils.ApplicationUtil;
import com.shentu.commonlib.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a new version of the app off the main thread into the app's files, then hands it to
 * the installer through the FileProvider, as installApp does.
 */
public class AppUpdateManager {
    private static final String TAG = "AppUpdateManager";
    private static final AppUpdateManager INSTANCE = new AppUpdateManager();

    public static AppUpdateManager getInstance() {
        return INSTANCE;
    }

    public void updateApp(Activity activity, String url, int version, int promoterId) {
        // Version and promoter id name the file, e.g. 12 and 3 give update_12_3.apk, so
        // downloading the same build again overwrites it.
        File apk = new File(activity.getFilesDir(), "update_" + version + "_" + promoterId + ".apk");
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                LogUtil.print(TAG, "download " + url + " failed: " + e);
                // The partial file is removed so a failed download is never passed on.
                apk.delete();
                return;
            }
            LogUtil.print(TAG, "downloaded " + apk.length() + " bytes to " + apk);
            activity.runOnUiThread(() -> {
                // getUriForFile throws unless a FileProvider with the package name plus
                // ".provider" as its authority covers the files folder.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apk);
                ApplicationUtil.installApk(activity, uri);
            });
        }, TAG).start();
    }
}
