package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's plugin registrant, which the Flutter tool generates from pubspec.yaml; written by
 * hand here. GeneratedPluginRegister reaches it by reflection.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        // A plugin that throws is logged, and engine start goes on without it.
        try {
            flutterEngine.getPlugins().add(new com.zalvidor.shentuflutterutil.ShentuFlutterUtilPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin shentu_flutter_util", e);
        }
    }
}
