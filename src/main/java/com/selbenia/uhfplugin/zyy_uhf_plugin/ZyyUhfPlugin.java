/*
 * Flutter plugin that bridges Dart code to an RFID reader singleton and a 2D barcode scanner
 * singleton. Calls on the "zyy_uhf_plugin" method channel are dispatched by name in onMethodCall
 * to RfidScanner or Barcode2D. Scanned barcodes come back through the IBarcodeResult callback and
 * are pushed to Dart as a "getBarcode_result" call on that same channel. The
 * "zyy_uhf_plugin_stream" event channel hands its sink to RfidScanner whenever Dart listens. The
 * activity captured on attachment is passed to RfidScanner at init, so init should come after the
 * activity is attached.
 */
package com.selbenia.uhfplugin.zyy_uhf_plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.selbenia.uhfplugin.zyy_uhf_plugin.barcode.Barcode2D;
import com.selbenia.uhfplugin.zyy_uhf_plugin.barcode.IBarcodeResult;
import com.selbenia.uhfplugin.zyy_uhf_plugin.rfid.RfidScanner;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * ZyyUhfPlugin
 */
public class ZyyUhfPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, ActivityAware, IBarcodeResult {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    ///
    ///
    /// 方法的调用
    private MethodChannel channel;
    /// 回调
    private EventChannel eventChannel;
    /**
     * Starts as the engine binding's application context and is replaced by the activity's
     * application context once an activity attaches.
     */
    private Context context;
    /**
     * Null until onAttachedToActivity runs; handed to RfidScanner in the init call.
     */
    private Activity activity;

    /**
     * Method names the Dart side sends; each is matched by a case in onMethodCall.
     */
    private static final String getRfidInfo_init = "getRfidInfo_init";//初始化
    private static final String getRfidInfo_Power = "getRfidInfo_Power";//查询功率
    private static final String setRfidInfo_Power = "setRfidInfo_Power";// 设置功率
    private static final String getRfidInfo_single = "getRfidInfo_single";//单次读取
    private static final String getRfidInfo_loopStart = "getRfidInfo_loopStart";// 开始循环读取
    private static final String getRfidInfo_loopEnd = "getRfidInfo_loopEnd";// 停止循环读取
    private static final String getRfidInfo_cancel = "getRfidInfo_cancel";// 取消

    private static final String getBarcode_open = "getBarcode_open";//初始化
    private static final String getBarcode_startScan = "getBarcode_startScan";// 开始扫码
    /**
     * Not dispatched inbound; used only as the method name when a scanned barcode is pushed to
     * Dart.
     */
    private static final String getBarcode_result = "getBarcode_result";// 扫码的数据回调
    private static final String getBarcode_stopScan = "getBarcode_stopScan";// 停止扫码
    private static final String getBarcode_close = "getBarcode_close";// 关闭

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "zyy_uhf_plugin");
        channel.setMethodCallHandler(this);
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "zyy_uhf_plugin_stream");
        eventChannel.setStreamHandler(this);
        context = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A method name that matches no case leaves the switch with no reply sent on result.
        switch (call.method) {
            case getRfidInfo_init:
                // Answers Dart with whatever initPlugin returns; activity may still be null if
                // this comes before activity attachment.
                result.success(RfidScanner.getInstance().initPlugin(channel, activity, context));
                break;
            case getRfidInfo_Power:
                result.success(RfidScanner.getInstance().getPower());
                break;
            case setRfidInfo_Power:
                // Expects the power as an argument whose string form parses as an int; otherwise
                // NumberFormatException. Answers whether the module took the power.
                result.success(RfidScanner.getInstance().setPower(Integer.parseInt(call.arguments.toString())));
                break;
            case getRfidInfo_single:
                // The Result is passed on, so RfidScanner sends the reply rather than this method.
                RfidScanner.getInstance().getRfidInfo_single(result);
                break;
            case getRfidInfo_loopStart:
                // The arguments carry the power, which is set before the loop starts. Parsing
                // follows the same rule as for setting power, but the setPower outcome is not
                // reported back.
                RfidScanner.getInstance().setPower(Integer.parseInt(call.arguments.toString()));
                Log.d(getRfidInfo_loopStart, "onMethodCall:"+RfidScanner.getInstance().getPower());
                RfidScanner.getInstance().getRfidInfo_loopStart();
                result.success(null);
                break;
            case getRfidInfo_loopEnd:
                RfidScanner.getInstance().getRfidInfo_loopEnd();
                result.success(null);
                break;
            case getRfidInfo_cancel:
                RfidScanner.getInstance().cancel(result);
                break;


            // Barcode calls answer null once done. Scan data arrives through getBarcode.
            case getBarcode_open:
                Barcode2D.getInstance().open(context,this);
                result.success(null);
                break;
            case getBarcode_startScan:
                Barcode2D.getInstance().startScan(context);
                result.success(null);
                break;
            case getBarcode_stopScan:
                Barcode2D.getInstance().stopScan(context);
                result.success(null);
                break;
            case getBarcode_close:
                Barcode2D.getInstance().close(context);
                result.success(null);
                break;
        }
    }


    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Unregisters both handlers so the detached engine no longer calls into this instance.
        channel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
    }

    // ---------------------------------------------------------------------------------
    EventChannel.EventSink eventSink;

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Every new listen replaces the stored sink and passes it to RfidScanner.
        eventSink = events;
        RfidScanner.getInstance().refreshEventSink(eventSink);
    }

    /**
     * Leaves RfidScanner holding the last sink after Dart stops listening.
     */
    @Override
    public void onCancel(Object arguments) {

    }

    // ---------------------------------------------------------------------------------

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        context = activity.getApplicationContext();
    }

    /**
     * Config-change and detach hooks keep activity and context as they were.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    // ---------------------------------------------------------------------------------

    @Override
    public void getBarcode(String barcode) {
        // Runs for each barcode Barcode2D reports after open registered this plugin, sending the
        // string as the call's argument.
        channel.invokeMethod(getBarcode_result, barcode);
    }
}
