// Stand-in for the OpenInstall install-attribution SDK (not served): records calls in CALLS. The
// install channel comes from OpenInstall's attribution server, which is not here, so getInstall
// answers installChannel: "" (no attributed channel) unless a test set it.
package com.fm.openinstall;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OpenInstall {
    public static final List<String> CALLS = new ArrayList<>();
    public static String installChannel = "";

    public interface InstallListener {
        void onInstallFinish(String channel);
    }

    public static void init(Context context, String appKey) {
        CALLS.add("init " + appKey);
    }

    public static void getInstall(InstallListener listener) {
        CALLS.add("getInstall");
        listener.onInstallFinish(installChannel);
    }

    public static void reportRegister() {
        CALLS.add("reportRegister");
    }
}
