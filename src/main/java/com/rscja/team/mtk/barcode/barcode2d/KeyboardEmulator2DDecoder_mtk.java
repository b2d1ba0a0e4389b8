/*
 * Adapts a scanning service driven through BarcodeUtility to the BarcodeDecoder interface and
 * turns the service's result broadcasts into BarcodeEntity callbacks. A single shared instance is
 * built when the class loads. open stores the context, configures the service to broadcast results
 * under the action and key below, waits one second, marks itself open and registers the receiver.
 * close unregisters the receiver and clears the context. Scan and parameter calls pass the stored
 * context to BarcodeUtility, so they need a prior open. The receiver reads one of two extra
 * layouts and passes the entity to the callback set by setDecodeCallback, unless the status is
 * "cancel".
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.utility.LogUtility_mtk;

public class KeyboardEmulator2DDecoder_mtk extends BarcodeDecoder {

    private static String TAG  = "KeyboardEmulator2DDecoder";

    private BarcodeUtility sBarcodeUtility;

    /**
     * Static and shared by every caller; it is false below API 24. Only isEnable reads it, and no
     * method here checks it before opening.
     */
    private static boolean enable = true;
    
    private static final String ACTION_SCAN_ON_DECODE_COMPLETE = "com.scanner.broadcast";

    private static final String SCAN_ON_DECODE_COMPLETE_KEY = "data";

    private Context context = null;
    
    private BroadcastReceiver mResultDataBroadcastReceiver = null;
    
    private static KeyboardEmulator2DDecoder_mtk kEmulator2dScanBarcode;

    private DecodeCallback scanCallbackListener = null;

    static {
        // Created before the SDK check runs, so the instance exists even when enable ends up
        // false. getInstance returns this one object, so all users share its context, receiver and
        // callback.
        kEmulator2dScanBarcode = new KeyboardEmulator2DDecoder_mtk();
        // Disabled below API level 24
        if (Build.VERSION.SDK_INT < 24) {
            enable = false;
        }
    }

    static KeyboardEmulator2DDecoder_mtk getInstance() {
        return kEmulator2dScanBarcode;
    }
    
    public static boolean isEnable() {
        return enable;
    }

    private KeyboardEmulator2DDecoder_mtk() {
        sBarcodeUtility = BarcodeUtility.getInstance();
    }

    private void registerReceiver() {
        // Prevents a second registration when open is called again, and does nothing until open
        // has stored a context.
        if (mResultDataBroadcastReceiver==null && context!=null) {
            mResultDataBroadcastReceiver = new ResultDataBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SCAN_ON_DECODE_COMPLETE);
            context.registerReceiver(mResultDataBroadcastReceiver, filter);
        }
    }
    
    private void unregisterReceiver() {
        if (mResultDataBroadcastReceiver != null && context != null) {
            // The field is cleared after unregistering so that a later open can register a fresh
            // receiver.
            context.unregisterReceiver(mResultDataBroadcastReceiver);
            mResultDataBroadcastReceiver = null;
        }
    }

    public static void setEnable(boolean enable) {
        KeyboardEmulator2DDecoder_mtk.enable = enable;
    }

    @Override
    public synchronized boolean open(Context context) {
        LogUtility_mtk.myLogInfo(TAG, "open()");
        // A null context returns false and leaves the stored context, open flag and receiver
        // untouched.
        if(context == null)
            return false;
        this.context = context;
        // This must match ACTION_SCAN_ON_DECODE_COMPLETE and SCAN_ON_DECODE_COMPLETE_KEY, which
        // the receiver's filter and its older-format branch use.
        sBarcodeUtility.setScanResultBroadcast(context, ACTION_SCAN_ON_DECODE_COMPLETE, SCAN_ON_DECODE_COMPLETE_KEY);
        sBarcodeUtility.open(context, BarcodeUtility.ModuleType.BARCODE_2D);
        sBarcodeUtility.setScanFailureBroadcast(context, true);
        sBarcodeUtility.setReleaseScan(context, false);
        sBarcodeUtility.enablePlaySuccessSound(context, false);
        sBarcodeUtility.enablePlayFailureSound(context, false);
        sBarcodeUtility.enableVibrate(context, false);
        sBarcodeUtility.setOutputMode(context, 2);
        sBarcodeUtility.enableEnter(context, false);
        sBarcodeUtility.enableTAB(context, false);
        sBarcodeUtility.setBarcodeEncodingFormat(context, 0);
        
        sBarcodeUtility.setPrefix(context, "");
        sBarcodeUtility.setSuffix(context, "");
        sBarcodeUtility.interceptTrimLeft(context, 0);
        sBarcodeUtility.interceptTrimRight(context, 0);
        sBarcodeUtility.filterCharacter(context, "");

        sBarcodeUtility.enableContinuousScan(context, false);
        // This blocks the calling thread for one second while it holds this object's lock, so
        // other synchronized calls wait meanwhile.
        SystemClock.sleep(1000);

        setOpen(true);
        // The receiver is registered only after every setting above has been pushed.
        registerReceiver();
        return true;
    }

    @Override
    public synchronized void close() {
        LogUtility_mtk.myLogInfo(TAG, "close()");
        unregisterReceiver();
        // This uses the stored context before it is cleared. If open never succeeded, the context
        // passed here is null.
        sBarcodeUtility.close(context, BarcodeUtility.ModuleType.BARCODE_2D);
        setOpen(false);
        if(context != null){
            context = null;
        }
    }

    @Override
    public synchronized boolean startScan() {
        LogUtility_mtk.myLogDebug(TAG, "startScan()");
        // It returns true without checking whether the module started; results arrive later
        // through the receiver.
        sBarcodeUtility.startScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
        return true;
    }

    @Override
    public synchronized void stopScan() {
        LogUtility_mtk.myLogDebug(TAG, "stopScan()");
        sBarcodeUtility.stopScan(context, BarcodeUtility.ModuleType.BARCODE_2D);
    }

    @Override
    public void setTimeOut(int value) {
        LogUtility_mtk.myLogDebug(TAG, "setTimeOut timeOut=" + value);
        // Only 1 to 10 inclusive is accepted. For example, 0 or 11 throws before anything reaches
        // BarcodeUtility. This method is not synchronized, unlike its neighbours.
        if (value < 1 || value > 10) {
            throw new IllegalArgumentException("invalid argument!");
        }
        sBarcodeUtility.setScanOutTime(context, value);
    }

    @Override
    public synchronized boolean setParameter(int paramNum, int paramVal) {
        LogUtility_mtk.myLogDebug(TAG, "setParameter() paramNum=" + paramNum  + "  paramVal=" + paramVal);
        // It always returns true, whatever BarcodeUtility does with the pair.
        sBarcodeUtility.setParam_zebra(context, paramNum, paramVal);
        return true;
    }

    /**
     * An inner class, so each broadcast reads the outer instance's current callback.
     */
    class ResultDataBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
           // With no callback set, the broadcast is dropped without building an entity.
           if(scanCallbackListener == null) return;
            BarcodeEntity barcodeEntity = new BarcodeEntity();
            String data = null;
            // These defaults remain when an extra is missing. For example, an older-format
            // broadcast never sets symbology, so it is reported as -1.
            int resultCode = -2;
            int symbology = -1;
            byte[] barcodeByte;
            int decodeTime = -1;
            String codeType = null;
            
            // The newer broadcast format carries a "resultStatus" extra; otherwise fall back to the older keys
            String resultStatus;            
			if( (resultStatus = intent.getStringExtra("resultStatus"))  != null){
                LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  new ");
                // In the newer format, resultCode comes straight from the extra and defaults to
                // -2.
                resultCode = intent.getIntExtra("barcodeResultCode", -2);
                data = intent.getStringExtra("barcodeStringData");
                barcodeByte = intent.getByteArrayExtra("barcodeByteData");
                decodeTime = intent.getIntExtra("barcodeDecodeTime",-1);
                symbology = intent.getIntExtra("barcodeCode", -1);
                codeType = intent.getStringExtra("barcodeNAME");
                
            }else{
                LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  old ");
                // In the older format, resultCode is derived: text under "data" gives 1, and no
                // text leaves -2. The status comes from SCAN_STATE and may be null.
                data = intent.getStringExtra(SCAN_ON_DECODE_COMPLETE_KEY);
                barcodeByte = intent.getByteArrayExtra("dataBytes");
                resultStatus = intent.getStringExtra("SCAN_STATE");
                decodeTime = intent.getIntExtra("DecodeTime", -1);
                codeType = intent.getStringExtra("CODE_TYPE");
                if(data != null) {
                    resultCode = 1;
                }
            }
            barcodeEntity.setBarcodeBytesData(barcodeByte);
            barcodeEntity.setBarcodeSymbology(symbology);
            barcodeEntity.setBarcodeData(data);
            barcodeEntity.setBarcodeName(codeType);
            barcodeEntity.setDecodeTime(decodeTime);
            barcodeEntity.setResultCode(resultCode);
            if(LogUtility_mtk.isDebug()){
                LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeCode ="+barcodeEntity.getBarcodeSymbology());
                LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeData ="+barcodeEntity.getBarcodeData());
                LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeName ="+barcodeEntity.getBarcodeName());
                LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getDecodeTime ="+barcodeEntity.getDecodeTime());
                LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getResultCode ="+barcodeEntity.getResultCode());
                LogUtility_mtk.myLogDebug(TAG, "ResultDataBroadcastReceiver ==>  getBarcodeBytesData ="+barcodeEntity.getBarcodeBytesData());
            }
            // Only the status "cancel" suppresses delivery. A null status, for example an older
            // broadcast without SCAN_STATE, is still delivered.
            if(!"cancel".equals(resultStatus))scanCallbackListener.onDecodeComplete(barcodeEntity);
        }
        
    }

    @Override
    public void setDecodeCallback(DecodeCallback callback) {
        // Replaces any earlier callback. Passing null makes later broadcasts get dropped.
        scanCallbackListener = callback;
    }
    
}
