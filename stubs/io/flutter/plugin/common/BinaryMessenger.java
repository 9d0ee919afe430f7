// Stand-in for the Flutter embedding (not served; no Dart VM here): the messenger between Java and
// the Dart side, here carrying MethodCalls whole instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the handler for calls that Dart sends on the channel; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call to Dart on the channel; Dart's answer goes to callback when it is not null. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
