// Stand-in for the DMP (ad audience data) SDK (not served): records init and each event it
// receives in CALLS, as "init appKey" and "trackEvent name {params}".
package com.dmp.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DMPAgent {
    public static final List<String> CALLS = new ArrayList<>();

    public static void init(Context context, String appKey) {
        CALLS.add("init " + appKey);
    }

    public static void trackEvent(String event, Map<String, String> params) {
        CALLS.add("trackEvent " + event + " " + new TreeMap<>(params));
    }
}
