package com.shentu.commonlib.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.shentu.commonlib.utils.LogUtil;

/**
 * Base application: tells the main process from the app's other processes and reads the
 * application's manifest meta-data.
 */
public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    /** True when this process is the main one, whose name is the package name. */
    public boolean isMainProcess() {
        // When the name cannot be found it is null, and this is then false.
        return getPackageName().equals(currentProcessName());
    }

    private String currentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the name comes directly. Older versions scan the running processes for
            // this pid.
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        // The pid was not listed.
        return null;
    }

    /** The application's meta-data value for key as a string, or def when it is absent. */
    public String getAppMetaDataString(String key, String def) {
        try {
            ApplicationInfo info = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // toString turns int or boolean meta-data into text, so 123 comes back as "123".
            return value == null ? def : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.printExceptionInfo(e);
            return def;
        }
    }
}
