// Stand-in for Baidu's ad conversion (user action) SDK (not served): records init and each
// action it receives in CALLS, as "init setId secret" and "logAction TYPE {params}".
package com.baidu.mobads.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BaiduAction {
    public static final List<String> CALLS = new ArrayList<>();

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        CALLS.add("init " + userActionSetId + " " + appSecretKey);
    }

    public static void logAction(String actionType, Map<String, String> params) {
        CALLS.add("logAction " + actionType + " " + new TreeMap<>(params));
    }
}
