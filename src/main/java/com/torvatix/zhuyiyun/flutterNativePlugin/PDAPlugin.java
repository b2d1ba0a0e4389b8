/*
 * Bridges a handheld scanner to Flutter in two directions. A static method channel lets Dart
 * trigger a scan by sending a key-scan broadcast, and lets native code forward hardware key
 * presses as JSON. An event channel streams barcodes from a scanner broadcast back to Dart. The
 * context, method channel and event sink live in static fields, so registerMethodChannel must run
 * before onListen, onCancel or notificationOnKeyDown use them.
 */
package com.torvatix.zhuyiyun.flutterNativePlugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class PDAPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    /**
     * Volatile so that double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PDAPlugin instance;
    static Context _context;

    private static final String pluginChannel = "com.selbenia.PDAPluginChannel";
    private static final String onHardKeyDown = "onHardKeyDown";
    private static final String beginScan = "beginScan";
    private static MethodChannel channel;

    private EventChannel eventChannel;
    /**
     * A non-null sink means the receiver is currently registered; it serves at most one listener
     * at a time.
     */
    private static EventChannel.EventSink eventsSink;

    private BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到广播的处理
            String barcode = intent.getExtras().getString("data"); //条码数据
            Log.d("android-main","scan result : " + barcode + "; " + eventsSink);
            // Forwards each barcode from the intent's "data" extra to the Dart stream.
            eventsSink.success(barcode);
        }
    };

    public static PDAPlugin getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that raced past it from both creating one.
        if (instance == null) {
            synchronized (PDAPlugin.class) {
                if (instance == null) {
                    instance = new PDAPlugin();
                }
            }
        }
        return instance;
    }

    public static void registerMethodChannel(BinaryMessenger binaryMessenger, Context context) {
        _context = context;
        // Stored statically so that notificationOnKeyDown can invoke Dart later.
        channel = new MethodChannel(binaryMessenger, pluginChannel);
        channel.setMethodCallHandler((methodCall, result) -> {
            switch (methodCall.method) {
                case beginScan: {
                    // The reply to beginScan is null and is sent at once; the scanned barcode
                    // arrives later through the event channel, not in this reply.
                    final String action="hbyapi.intent.key_scan_down";
                    Intent intent = new Intent();
                    intent.setAction(action);
                    context.sendBroadcast(intent);
                    result.success(null);
                    break;
                }
            }
        });
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // The Dart side must listen on this exact name.
        eventChannel = new EventChannel(binding.getBinaryMessenger(), "com.hongwaidemo.zcwl/android/event");
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Only an active listener is ended and unregistered, which avoids unregistering a receiver
        // that was never registered.
        if (eventsSink != null) {
            eventsSink.endOfStream();
            onCancel(null);
        }
        eventChannel.setStreamHandler(null);
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        // A second listen while a sink is stored is ignored, so the receiver is registered only
        // once.
        if (this.eventsSink == null) {
            if (eventSink != null) {
                if (broadReceiver != null) {
                    this.eventsSink = eventSink;
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.qs.scancode");
                    // Depends on _context, which is set in registerMethodChannel.
                    _context.registerReceiver(broadReceiver, intentFilter);
                }
            }
        }

    }

    @Override
    public void onCancel(Object o) {
        // Must pair with the registration in onListen; the cleared sink lets a later listen
        // register again.
        _context.unregisterReceiver(broadReceiver);
        eventsSink = null;
    }

    /**
     * Method calls are answered by the lambda set in registerMethodChannel, not here.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {

    }


    /**
     * Sends a string such as {"keyCode":24,"eventRepeatCount":0} to Dart's onHardKeyDown, so
     * registerMethodChannel must already have created the channel.
     */
    public void notificationOnKeyDown(int keyCode, KeyEvent event) {
        JSONObject result = new JSONObject();
        try {
            result.put("keyCode", keyCode);
            result.put("eventRepeatCount", event.getRepeatCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        channel.invokeMethod(onHardKeyDown, result.toString());
    }
}
