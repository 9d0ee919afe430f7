// Stand-in for the Umeng analytics SDK (not served): records each call it receives in CALLS, in
// order, as "name args" (event maps sorted by key).
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    public static final List<String> CALLS = new ArrayList<>();

    public enum PageMode {
        /**
         * Only AUTO exists here; Umeng's PageMode also offers MANUAL.
         */
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        CALLS.add("setPageCollectionMode " + mode);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        CALLS.add("onEventObject " + eventId + " " + new TreeMap<>(map));
    }

    public static void onProfileSignIn(String userId) {
        CALLS.add("onProfileSignIn " + userId);
    }

    public static void onProfileSignOff() {
        CALLS.add("onProfileSignOff");
    }
}
