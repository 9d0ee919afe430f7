// Stand-in for ByteDance's (Ocean Engine) ad conversion SDK AppLog (not served): records init and
// each event it receives in CALLS, as "init appId channel" and "onEventV3 name {params}".
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppLog {
    public static final List<String> CALLS = new ArrayList<>();

    public static void init(Context context, String appId, String channel) {
        CALLS.add("init " + appId + " " + channel);
    }

    public static void onEventV3(String event, Map<String, String> params) {
        CALLS.add("onEventV3 " + event + " " + new TreeMap<>(params));
    }
}
