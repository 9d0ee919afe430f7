// Stand-in for the Flutter embedding (not served; no Dart VM here): the engine's messenger. Its
// Dart side is dartCall, which delivers a MethodCall to the handler set on a channel; calls that
// Java sends to Dart are printed and kept in getSentCalls(), and answered notImplemented, since
// this Dart side has no handlers.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<SentCall> sentCalls = new CopyOnWriteArrayList<>();
    private volatile boolean isApplicationRunning;

    /** Starts the Dart side; a second call is ignored. */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (isApplicationRunning) {
            Log.w(TAG, "Attempted to run a DartExecutor that is already running.");
            return;
        }
        Log.v(TAG, "Executing Dart entrypoint: " + dartEntrypoint.dartEntrypointFunctionName);
        isApplicationRunning = true;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        System.out.println("to Dart: " + channel + " " + call.method + " " + call.arguments);
        sentCalls.add(new SentCall(channel, call));
        if (callback != null) {
            callback.notImplemented();
        }
    }

    /** The calls sent to Dart so far, oldest first. */
    public List<SentCall> getSentCalls() {
        return Collections.unmodifiableList(sentCalls);
    }

    /**
     * Dart calls method on channel: the handler set on that channel gets the call on this thread,
     * with the returned Reply as its Result. A channel without a handler answers notImplemented; a
     * handler that throws answers error("error", message, null), as Flutter does.
     */
    public Reply dartCall(String channel, String method, Object arguments) {
        if (!isApplicationRunning) {
            throw new IllegalStateException("Dart is not running: executeDartEntrypoint first");
        }
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            // The handler runs on the caller's thread here, while Flutter delivers Dart calls on
            // the platform thread.
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to handle method call " + method + " on " + channel, e);
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    /** A call that Java sent to Dart. */
    public static final class SentCall {
        public final String channel;
        public final MethodCall call;

        SentCall(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }
    }

    /**
     * What Java answered a dartCall: the first answer is kept (Dart takes only one), every answer is
     * counted. Answers given later, from callbacks or other threads, land here too.
     */
    public static final class Reply implements MethodChannel.Result {
        private int count;
        private boolean success;
        private boolean error;
        private boolean notImplemented;
        private Object value;

        @Override
        public synchronized void success(Object result) {
            // A second answer is only counted here; in Flutter, answering a call twice throws
            // IllegalStateException.
            if (count++ == 0) {
                success = true;
                value = result;
            }
        }

        @Override
        public synchronized void error(String errorCode, String errorMessage, Object errorDetails) {
            // This stub drops the error code, message and details.
            if (count++ == 0) {
                error = true;
            }
        }

        @Override
        public synchronized void notImplemented() {
            if (count++ == 0) {
                notImplemented = true;
            }
        }

        /** How many answers were given (more than one is a handler bug). */
        public synchronized int getCount() {
            return count;
        }

        public synchronized boolean isSuccess() {
            return success;
        }

        public synchronized boolean isError() {
            return error;
        }

        public synchronized boolean isNotImplemented() {
            return notImplemented;
        }

        /** The success value. */
        public synchronized Object getValue() {
            return value;
        }
    }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        private DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        /** The app's main(). */
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
