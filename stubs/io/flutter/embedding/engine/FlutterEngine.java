// Stand-in for the Flutter embedding (not served; no Dart VM here): an engine is its DartExecutor
// (the messenger and Dart side) and its plugins. Like the real one, it registers the app's
// generated plugins when built.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(
                new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
        GeneratedPluginRegister.registerGeneratedPlugins(this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Detaches every plugin from this engine. */
    public void destroy() {
        // Flutter's destroy also releases the native engine; here only the plugins detach.
        plugins.removeAll();
    }
}
