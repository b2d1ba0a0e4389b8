/*
 * Starts MainActivity under Robolectric and plays its Dart side on the engine's messenger. call
 * sends a method call and returns its single reply, listen collects a channel's stream in events,
 * and the handler set in the constructor logs each method the native side invokes on Dart in
 * calls. Results only arrive once the main looper runs, so tests call idle before checking them.
 */
package com.torvatix.zhuyiyun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the Dart side over a started MainActivity: records replies, events and calls on Dart. */
class Dart {
    /**
     * setup() takes the activity through create, start and resume, so the plugins are registered
     * before a test begins; the controller is kept so a test can destroy the activity later.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();
    final BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor();
    /**
     * Each entry is the method, a space and the arguments' string form, e.g. "getBarcode_result
     * 6901234567892".
     */
    final List<String> calls = new ArrayList<>();
    final List<Object> events = new ArrayList<>();

    Dart() {
        messenger.setDartHandler((channel, call) -> calls.add(call.method + " " + call.arguments));
    }

    /** The reply to a call; fails unless exactly one came, as a Dart future waits for it. */
    Object call(String channel, String method, Object arguments) {
        // Every reply is collected, so a second reply or a missing one fails the count check
        // below.
        List<Object> replies = new ArrayList<>();
        messenger.callFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(result);
            }

            public void error(String code, String message, Object details) {
                // Errors and notImplemented become strings, e.g. "notImplemented", so tests
                // compare them like any result.
                replies.add("error " + code);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        idle();
        assertEquals("replies to " + method, 1, replies.size());
        return replies.get(0);
    }

    void listen(String channel) {
        messenger.listenFromDart(channel, null, new EventChannel.EventSink() {
            public void success(Object event) {
                events.add(event);
            }

            public void error(String code, String message, Object details) {
                events.add("error " + code);
            }

            public void endOfStream() {
                events.add("endOfStream");
            }
        });
    }

    /**
     * Robolectric's paused main looper runs queued tasks only when asked; this runs every task due
     * now.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
