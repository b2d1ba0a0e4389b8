/*
 * Drives the device's 2D scanner through BarcodeUtility as a single shared decoder that gets
 * results by broadcast instead of typed keystrokes. open stores the context and sets the scanner
 * service to broadcast each result with no sound, vibration, prefix, suffix, trimming or filter.
 * It then registers two receivers: one turns result intents into BarcodeEntity objects for the
 * DecodeCallback, the other passes last-decode image bytes to the image callback. startScan,
 * stopScan, setParameter, setTimeOut and getLastDecImage act on the context stored by open, which
 * is null before open and after close.
 */
package com.rscja.team.qcom.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.qcom.i.DeviceLog;
import com.rscja.team.qcom.scanner.config.ScannerProxy;

public class KeyboardEmulatorDecoder extends BarcodeDecoder {
    static String LOG_TAG = "KeyboardEmulator2DDecoder";
    private BarcodeUtility barcodeUtility = BarcodeUtility.getInstance();
    private Context context = null;
    private BroadcastReceiver resultReceiver = null;
    private ImageDataReceiver imageReceiver = null;
    private DecodeCallback decodeCallback = null;
    private IBarcodeImageCallback imageCallback;
    /**
     * Starts true and is forced to false by the static block below API level 24; setEnable can
     * override it, and within this class it is only read through isEnable.
     */
    private static boolean enabled = true;
    /**
     * open registers this action with the scanner service and ResultDataReceiver filters on it, so
     * the two uses must stay equal for results to arrive.
     */
    private static final String SCANNER_BROADCAST_ACTION = "com.scanner.broadcast";
    public static final String ACTION_GET_LAST_DEC_IMAGE = "com.rscja.scanner.action.GET_LAST_DEC_IMAGE";
    public static final String IMAGE_DATA_EXTRA = "imageData";
    private static final String DATA_EXTRA = "data";


    static{
        if (Build.VERSION.SDK_INT < 24)
        {
            enabled = false;
        }
    }

    public static boolean isEnable(){
        return enabled;
    }

    public static void setEnable(boolean enable){
        enabled = enable;
    }

    private void registerReceiver() {
        // The null checks keep a repeated open from registering a second receiver of the same
        // kind, and nothing is registered without a context.
        if(resultReceiver == null && context!=null){
            resultReceiver = new ResultDataReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SCANNER_BROADCAST_ACTION);
            context.registerReceiver(resultReceiver, intentFilter);
        }
        if(imageReceiver == null && context!=null){
            imageReceiver = new ImageDataReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_GET_LAST_DEC_IMAGE);
            context.registerReceiver(imageReceiver, intentFilter);
        }
    }

    private void unregisterReceiver() {
        // Clearing each field after unregistering lets the next open register again, and makes a
        // second close skip the unregister call, which Android rejects for a receiver that is not
        // registered.
        if(resultReceiver!=null && context!=null){
            context.unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
        if(imageReceiver!=null && context!=null){
            context.unregisterReceiver(imageReceiver);
            imageReceiver = null;
        }
    }
    /**
     * 关闭解码引擎
     */
    @Override
    public synchronized void close() {
        DeviceLog.logInfo(LOG_TAG, "close()");

        unregisterReceiver();

        barcodeUtility.close(context, BarcodeUtility.ModuleType.BARCODE_2D);

        setOpen(false);
        // Once the context is cleared, later calls such as startScan pass null to BarcodeUtility
        // until open runs again.
        if (context != null) {
            context = null;
        }
    }


    @Override
    public void getLastDecImage(IBarcodeImageCallback callback) {
        // The callback is stored before the request so the reply broadcast finds it; only the
        // latest callback gets the image, and only while ImageDataReceiver is registered by open.
        imageCallback = callback;
        ScannerProxy.getInstance().getLastDecImage(context);
    }

    private KeyboardEmulatorDecoder() {

    }

    public static KeyboardEmulatorDecoder getInstance() {
        return INSTANCE;
    }

    private static KeyboardEmulatorDecoder INSTANCE = new KeyboardEmulatorDecoder();

    /**
     * 初始化
     *
     * @param context Context
     * @return 成功返回true，context为null返回false
     */
    @Override
    public synchronized boolean open(Context context) {
        DeviceLog.logInfo(LOG_TAG, "open()");
        if (context == null)
            return false;

        this.context = context;

        //广播方式获取解码结果
        barcodeUtility.setScanResultBroadcast(context, SCANNER_BROADCAST_ACTION, DATA_EXTRA);

        //打开解码模块
        barcodeUtility.open(context, BarcodeUtility.ModuleType.BARCODE_2D);

        //开启解码失败广播
        barcodeUtility.setScanFailureBroadcast(context, true);

        //松开按键时不停止解码
        barcodeUtility.setReleaseScan(context, false);

        //解码成功不播放成功音
        barcodeUtility.enablePlaySuccessSound(context, false);

        //解码失败不播放失败音
        barcodeUtility.enablePlayFailureSound(context, false);

        //解码不震动
        barcodeUtility.enableVibrate(context, false);

        //输出模式：广播
        barcodeUtility.setOutputMode(context, 2);

        //解码模式为键盘时，不会在数据后面添加ENTER键
        barcodeUtility.enableEnter(context, false);

        //不添加TAB键
        barcodeUtility.enableTAB(context, false);

        //解码结果的默认解码格式
        barcodeUtility.setBarcodeEncodingFormat(context, 0);

        //设置解码结果前缀
        barcodeUtility.setPrefix(context, "");

        //设置解码结果后缀
        barcodeUtility.setSuffix(context, "");

        //设置拦截左边字符
        barcodeUtility.interceptTrimLeft(context, 0);

        //设置拦截右边字符
        barcodeUtility.interceptTrimRight(context, 0);

        //设置过滤器
        barcodeUtility.filterCharacter(context, "");

        //关闭连续识读
        barcodeUtility.enableContinuousScan(context, false);

        // Blocks the calling thread for one second while holding this object's lock, so close,
        // startScan, stopScan and setParameter wait until open returns.
        SystemClock.sleep(1000);

        //保存打开成功标记
        setOpen(true);
        // Receivers are registered only after configuration and the pause, so broadcasts sent
        // earlier in open are not received.
        registerReceiver();

        return true;
    }

    class ResultDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a registered callback the result is dropped before any parsing.
            if (decodeCallback == null) {
                return;
            }

            BarcodeEntity barcodeEntity = new BarcodeEntity();

            String data;
            byte[] bytes;
            // These defaults stay in the entity when an extra is missing, for example symbology is
            // always -1 for the old format, which never reads it.
            int decodeTime = -1;
            int resultCode = -2;
            int symbology = -1;
            String barcodeName=null;

            // A non-null resultStatus extra picks the newer key set; otherwise the older keys are
            // read and SCAN_STATE takes over as the status.
            String resultStatus = intent.getStringExtra("resultStatus");
            if (resultStatus != null) {
                DeviceLog.logDebug(LOG_TAG, "ResultDataBroadcastReceiver ==>  new ");
                resultCode = intent.getIntExtra("barcodeResultCode", -2);
                data = intent.getStringExtra("barcodeStringData");
                bytes = intent.getByteArrayExtra("barcodeByteData");
                decodeTime = intent.getIntExtra("barcodeDecodeTime", -1);
                symbology = intent.getIntExtra("barcodeCode", -1);
                barcodeName = intent.getStringExtra("barcodeNAME");

            } else {
                DeviceLog.logDebug(LOG_TAG, "ResultDataBroadcastReceiver ==>  old ");
                data = intent.getStringExtra(DATA_EXTRA);
                bytes = intent.getByteArrayExtra("dataBytes");
                resultStatus = intent.getStringExtra("SCAN_STATE");
                decodeTime = intent.getIntExtra("DecodeTime", -1);
                barcodeName = intent.getStringExtra("CODE_TYPE");
                // The old format has no result code, so success is inferred: with data present the
                // code is 1, with data absent it stays at -2.
                if (data != null) {
                    resultCode = 1;
                }
            }

            barcodeEntity.setBarcodeBytesData(bytes);
            barcodeEntity.setBarcodeSymbology(symbology);
            barcodeEntity.setBarcodeData(data);
            barcodeEntity.setBarcodeName(barcodeName);

            barcodeEntity.setDecodeTime(decodeTime);
            barcodeEntity.setResultCode(resultCode);

            if (DeviceLog.isEnabled()) {
                DeviceLog.logDebug(LOG_TAG, "ResultDataBroadcastReceiver ==>  getBarcodeCode =" + barcodeEntity.getBarcodeSymbology());
                DeviceLog.logDebug(LOG_TAG, "ResultDataBroadcastReceiver ==>  getBarcodeData =" + barcodeEntity.getBarcodeData());
                DeviceLog.logDebug(LOG_TAG, "ResultDataBroadcastReceiver ==>  getBarcodeName =" + barcodeEntity.getBarcodeName());
                DeviceLog.logDebug(LOG_TAG, "ResultDataBroadcastReceiver ==>  getDecodeTime =" + barcodeEntity.getDecodeTime());
                DeviceLog.logDebug(LOG_TAG, "ResultDataBroadcastReceiver ==>  getResultCode =" + barcodeEntity.getResultCode());
                DeviceLog.logDebug(LOG_TAG, "ResultDataBroadcastReceiver ==>  getBarcodeBytesData =" + barcodeEntity.getBarcodeBytesData());
            }

            // A status of cancel from either format suppresses the callback, though the entity was
            // already built and logged.
            if ("cancel".equals(resultStatus)) {
                return;
            }
            decodeCallback.onDecodeComplete(barcodeEntity);
        }
    }

    class ImageDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The byte array is passed on as received, so the callback gets null when the extra is
            // absent.
            byte[] data = intent.getByteArrayExtra(IMAGE_DATA_EXTRA);
            if (imageCallback != null) {
                imageCallback.onBarcodeImage(data);
            }
        }
    }

    /**
     * 注册解码结果监听器
     * <p>
     * 解码结果通过广播形式返回
     */
    @Override
    public void setDecodeCallback(DecodeCallback decodeCallback) {
        // Not synchronized; the field is written on the caller's thread and read by
        // ResultDataReceiver when a broadcast arrives.
        this.decodeCallback = decodeCallback;
    }

    /**
     * 设置参数
     *
     * @param paramNum 参数名称
     * @param paramValue 参数值
     */
    @Override
    public synchronized boolean setParameter(int paramNum, int paramValue) {
        DeviceLog.logDebug(LOG_TAG, "setParameter() paramNum=" + paramNum + "  paramVal=" + paramValue);
        // The value is handed over without checking, and true is returned whatever BarcodeUtility
        // does with it.
        barcodeUtility.setParam_zebra(context, paramNum, paramValue);
        return true;
    }

    /**
     * 设置扫描时间
     */
    @Override
    public void setTimeOut(int timeout) {
        DeviceLog.logDebug(LOG_TAG, "setTimeOut timeOut=" + timeout);
        // Only 1 to 10 inclusive is accepted: 1 and 10 pass, 0 or 11 throw before the scanner is
        // touched.
        if (timeout < 1 || timeout > 10)
            throw new IllegalArgumentException("invalid argument!");

        barcodeUtility.setScanOutTime(context, timeout);
    }

    /**
     * 启动
     *
     * @return 成功返回@true
     */
    @Override
    public synchronized boolean startScan() {
        DeviceLog.logDebug(LOG_TAG, "startScan()");
        //启动解码
        barcodeUtility.startScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
        // Returns true at once; the decoded result arrives later through ResultDataReceiver and
        // the DecodeCallback.
        return true;
    }


    /**
     * 取消
     */
    @Override
    public synchronized void stopScan() {
        // Sends the stop request using the stored context; a result already in flight may still
        // reach the callback.
        DeviceLog.logDebug(LOG_TAG, "stopScan()");
        //停止解码
        barcodeUtility.stopScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
    }

}
