package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stand-in for the Flutter engine's messenger (no Flutter engine on this machine). It keeps one
 * handler per channel name, a later one replacing the earlier, and lets a run play the Dart side:
 * call a method on a channel, listen on an event channel, and see each method native code invokes
 * on Dart.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private BiConsumer<String, MethodCall> dart = (channel, call) -> { };

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    void invokeOnDart(String channel, MethodCall call) {
        dart.accept(channel, call);
    }

    /** The Dart side's handlers: each method native code invokes on a channel reaches them. */
    public void setDartHandler(BiConsumer<String, MethodCall> dart) {
        this.dart = dart;
    }

    /** Dart calls a method on a channel; an unhandled channel answers notImplemented. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // An exception thrown here reaches the caller, whereas Flutter replies to Dart with an
            // error.
            handler.onMethodCall(call, result);
        }
    }

    /** Dart listens on an event channel; returns false when nothing handles that channel. */
    public boolean listenFromDart(String channel, Object arguments, EventChannel.EventSink events) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            // Nothing here ever calls onCancel, unlike Flutter.
            handler.onListen(arguments, events);
        }
        return handler != null;
    }
}
