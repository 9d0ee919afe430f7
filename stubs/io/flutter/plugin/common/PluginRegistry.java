// Stand-in for the Flutter embedding (not served): the old embedding's plugin registry, of which
// only Registrar is referenced (ShentuFlutterUtilPlugin.registerWith).
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        Context context();
    }
}
