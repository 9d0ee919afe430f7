/*
 * Wraps FlutterEngineCache for one id: build puts a new engine there, the router asks whether one
 * exists, callers fetch it, and destroy frees and removes it.
 */
package com.zalvidor.main.flutter;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

/**
 * Keeps the one Flutter engine that the application warms up, in FlutterEngineCache under
 * ENGINE_ID.
 */
public class FlutterUtil {
    public static final String ENGINE_ID = "st_main_engine";

    public static void buildFlutterEngine(Context context) {
        FlutterEngineCache.getInstance().put(ENGINE_ID, new FlutterEngine(context));
    }

    public static boolean hasCachedEngine() {
        return FlutterEngineCache.getInstance().contains(ENGINE_ID);
    }

    public static FlutterEngine getCachedEngine() {
        return FlutterEngineCache.getInstance().get(ENGINE_ID);
    }

    public static void destroyFlutterEngine() {
        FlutterEngine engine = getCachedEngine();
        // Removing it after destroy makes hasCachedEngine false, so STRouterImpl's next open
        // starts on a new engine; with no engine cached, this does nothing.
        if (engine != null) {
            engine.destroy();
            FlutterEngineCache.getInstance().remove(ENGINE_ID);
        }
    }
}
