/*
 * Wraps a com.rscja.cwq.decodeapi Decoder behind the BarcodeDecoder base class. Calls are
 * forwarded to a static decoder that getInstance takes from DecoderFactory. Results return through
 * the inner DecodeCallback, which turns them into BarcodeEntity objects for the listener given to
 * setDecodeCallback. open sets a system property on API 30 and above and, on success, prepares the
 * scan LED, which blinks on each successful decode. close frees the LED, closes the decoder and
 * resets the property. Most forwarding methods log an error and return false or -1 when there is
 * no decoder.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.cwq.decodeapi.Decoder;
import com.rscja.cwq.decodeapi.DecoderFactory;
import com.rscja.cwq.decodeapi.SymbologyInfo;
import com.rscja.deviceapi.entity.BarcodeEntity;
import com.rscja.team.mtk.scanner.led.ScanLedManage_mtk;
import com.rscja.team.mtk.scanner.led.ScanLed_mtk;

public class CW2DSoftDecoder_mtk extends BarcodeDecoder{
    private static  CW2DSoftDecoder_mtk cw2DSoftDecoder;
    /**
     * Holds the caller's listener. The inner adapter reads it when each result arrives, not when
     * it is registered.
     */
    private BarcodeDecoder.DecodeCallback scanCallbackListener;
    private static String TAG = "CW2DSoftDecoder";

    /**
     * Static and shared, filled on the first getInstance call, and fetched again on later calls
     * only while it is still null.
     */
    private static Decoder decoder;
    private ScanLed_mtk scanLed;
    /**
     * Created once in the constructor; setDecodeCallback registers this same adapter each time it
     * runs.
     */
    private CW2DSoftDecoder_mtk.DecodeCallback decodeCallback;

    private CW2DSoftDecoder_mtk(){
        decodeCallback = new CW2DSoftDecoder_mtk.DecodeCallback();
        scanLed = null;
        scanCallbackListener = null;
    }


    /**
     * 获取单例
     */
    public static CW2DSoftDecoder_mtk getInstance(){
        if (decoder == null){
            decoder = DecoderFactory.getInstance().getBarcodeDecoder();
        }
        if (cw2DSoftDecoder == null){
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (CW2DSoftDecoder_mtk.class){
                if (cw2DSoftDecoder == null){
                    cw2DSoftDecoder = new CW2DSoftDecoder_mtk();
                }
            }
        }
        return cw2DSoftDecoder;
    }
    @Override
    public synchronized void close() {
        if (scanLed != null) {
            scanLed.free();
        }
        if (decoder != null) {
            decoder.close();
        }
        if (Build.VERSION.SDK_INT >= 30) {
            // Sets the property back to the "0" counterpart of the "1" that open sets on the same
            // API levels.
            SystemProperties.set("vendor.debug.feature.forceEnableIMGO", "0");
        }
    }

    public int getNumParameter(int variable) {
        if (decoder != null) {
            return decoder.getNumParameter(variable);
        }
        Log.e(TAG, "getNumParameter: decoder==null" );
        // -1 tells the caller that no decoder exists; it is not a value read from the decoder.
        return -1;
    }

    @Override
    public boolean isOpen() {
        return decoder.isOpen();
    }

    @Override
    public synchronized boolean open(Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            // The property is set before decoder.open and stays set if open fails, until close
            // resets it.
            SystemProperties.set("vendor.debug.feature.forceEnableIMGO", "1");
        }
        boolean iRet = false;
        if (decoder.open(context)) {
            iRet = true;
            // The LED is fetched only once and kept for later opens, but init runs on every
            // successful open.
            if (scanLed == null) {
                scanLed = ScanLedManage_mtk.getInstance().getScanLed();
            }
            if (scanLed != null) {
                scanLed.init(context);
            }
        }
        return iRet;
    }

    @Override
    public void setDecodeCallback(BarcodeDecoder.DecodeCallback callback) {
        if (decoder != null) {
            // The listener is stored only when a decoder exists; otherwise the previous listener
            // stays in place.
            scanCallbackListener = callback;
            decoder.setDecodeCallback(decodeCallback);
        }else {
            Log.e(TAG, "setDecodeCallback: decoder==null" );
        }
    }

    @Override
    public synchronized boolean setParameter(int paramNum, int paramVal) {
        if (decoder != null) {
            boolean result = decoder.setParameter(paramNum, paramVal);
            Log.d(TAG, "setParameter: paramNum = "+paramNum+", paramVal = "+paramVal+", result = "+result);
            return result;
        }
        Log.e(TAG, "setParameter: decoder==null" );
        return false;
    }

    @Override
    public void setTimeOut(int out) {
        if (decoder != null) {
            decoder.setTimeOut(out);
        }else {
            Log.e(TAG, "setTimeOut: decoder==null" );
        }
    }

    /**
     * startHandsFree and stopHandsFree are not overrides; they exist only on this class and follow
     * the same null handling as startScan.
     */
    public boolean startHandsFree() {
        if (decoder != null) {
            return decoder.startHandsFree();
        }
        Log.e(TAG, "startHandsFree: decoder==null" );
        return false;
    }

    @Override
    public boolean startScan() {
        if (decoder != null) {
            return decoder.startScan();
        }
        Log.e(TAG, "startScan: decoder==null" );
        return false;
    }

    public boolean stopHandsFree() {
        if (decoder != null) {
            return decoder.stopHandsFree();
        }
        Log.e(TAG, "stopHandsFree: decoder==null" );
        return false;
    }

    @Override
    public void stopScan() {
        if (decoder != null) {
            decoder.stopScan();
        }else {
            Log.e(TAG, "stopScan: decoder==null" );
        }
    }

    class DecodeCallback  implements com.rscja.cwq.decodeapi.DecodeCallback {

        @Override
        public void onDecodeComplete(SymbologyInfo s) {
            // Results that arrive before a listener is set, or after it is set to null, are
            // dropped.
            // Read once, so it cannot turn null between this check and the calls below.
            BarcodeDecoder.DecodeCallback listener = scanCallbackListener;
            if (listener == null) {
                return;
            }
            // Result codes are mapped as follows: 1 carries the data, bytes and decode time and
            // blinks the LED; 0 and -1 pass through with only the decode time; any other code, for
            // example 5, is reported as -2.
            if (s.getResultCode() == 1) {
                if (scanLed != null) {
                    scanLed.blink();
                }
                BarcodeEntity barcodeEntity = new BarcodeEntity();
                barcodeEntity.setResultCode(1);
                barcodeEntity.setBarcodeData(s.getBarcodeData());
                barcodeEntity.setDecodeTime(s.getDecodeTime());
                barcodeEntity.setBarcodeBytesData(s.getBarcodeBytesData());
                listener.onDecodeComplete(barcodeEntity);
            }else if (s.getResultCode() == 0) {
                BarcodeEntity barcodeEntity = new BarcodeEntity(0,s.getDecodeTime());
                listener.onDecodeComplete(barcodeEntity);
            }
            else if (s.getResultCode() == -1) {
                BarcodeEntity barcodeEntity = new BarcodeEntity(-1,s.getDecodeTime());
                listener.onDecodeComplete(barcodeEntity);
            }else {
                BarcodeEntity barcodeEntity = new BarcodeEntity(-2,s.getDecodeTime());
                listener.onDecodeComplete(barcodeEntity);
            }

        }
    }
}
