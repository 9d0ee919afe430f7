// Stand-in for the Flutter embedding (not served): an engine's plugins, at most one per class.
package io.flutter.embedding.engine.plugins;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class PluginRegistry {
    private static final String TAG = "PluginRegistry";
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    /** Attaches the plugin to the engine, unless a plugin of its class is already there. */
    public void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            Log.w(TAG, "Attempted to register plugin (" + plugin + ") but it was already registered with this FlutterEngine.");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        // ActivityAware plugins get no activity here, unlike Flutter's registry.
        plugin.onAttachedToEngine(binding);
    }

    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    /** Detaches and drops every plugin (the engine is being destroyed). */
    public void removeAll() {
        for (FlutterPlugin plugin : plugins.values()) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }
}
