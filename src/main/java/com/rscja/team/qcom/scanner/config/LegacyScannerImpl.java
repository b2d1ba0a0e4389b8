/*
 * Carries out IScanner by broadcasts: each call except getScannerParameter, isUhfWorking and
 * setOnUhfWorkStateListener builds its intent with request, adds its arguments and sends it
 * through the caller's Context, returning without waiting for any reply. getScannerParameter hands
 * off to ScannerParameterReader. The one shared state is the UHF work state: the first
 * isUhfWorking or setOnUhfWorkStateListener call registers a single receiver on the application
 * context and seeds uhfWorking from the sticky broadcast, and from then on each state broadcast
 * updates it and tells the listener set at that moment.
 */
package com.rscja.team.qcom.scanner.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;

/**
 * The scanner app's interface before version 7.0: each call is a broadcast under
 * "android.intent.action.", named after the call, each value an extra named after its parameter.
 * The scanner app reports the UHF work state as UHF_WORK_STATE with the extra "working".
 */
public class LegacyScannerImpl implements IScanner {
    /**
     * One shared instance, so the UHF receiver and state below exist once for all callers.
     */
    private static final LegacyScannerImpl instance = new LegacyScannerImpl();
    /**
     * False until the sticky state or a state broadcast says otherwise; only the receiver and
     * followUhfWorkState write it.
     */
    private boolean uhfWorking = false;
    /**
     * Read each time a state broadcast arrives, so replacing it takes effect from the next change;
     * null means nobody is told.
     */
    private OnUhfWorkStateListener uhfWorkStateListener;
    /**
     * Null until the first followUhfWorkState; once set it marks that registration happened and
     * stays set.
     */
    private BroadcastReceiver uhfWorkStateReceiver;

    public static LegacyScannerImpl getInstance() {
        return instance;
    }

    /**
     * Builds the request intent for a call, so request("SET_PREFIX") gives action
     * android.intent.action.SET_PREFIX; the followUhfWorkState filter and every call share this
     * one naming rule.
     */
    Intent request(String name) {
        return new Intent("android.intent.action." + name);
    }

    @Override
    public void getLastDecImage(Context mContext) {
        // The image comes back as KeyboardEmulatorDecoder.ACTION_GET_LAST_DEC_IMAGE.
        mContext.sendBroadcast(request("LAST_DEC_IMAGE_REQUEST"));
    }

    @Override
    public ScannerParameterEntity getScannerParameter(Context mContext) {
        // Builds a new ScannerParameterReader on each call and returns its result.
        return new ScannerParameterReader().getScannerParameter(mContext);
    }

    @Override
    public boolean isUhfWorking(Context mContext) {
        // The first query registers the receiver and seeds the state from the sticky broadcast;
        // later queries return the field as the receiver last set it.
        followUhfWorkState(mContext);
        return uhfWorking;
    }

    @Override
    public void setOnUhfWorkStateListener(Context mContext, OnUhfWorkStateListener listener) {
        // Storing the listener before registering means any state broadcast the receiver gets
        // after registration already reaches it.
        uhfWorkStateListener = listener;
        followUhfWorkState(mContext);
    }

    /**
     * Registers once for the scanner app's UHF work state; the state it last sent sticky is the
     * current one.
     */
    private synchronized void followUhfWorkState(Context mContext) {
        // Being synchronized with this check keeps two threads from registering two receivers.
        if (uhfWorkStateReceiver != null) {
            return;
        }
        // The receiver updates the field before telling the listener, so a listener that calls
        // isUhfWorking sees the new state.
        uhfWorkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra counts as not working.
                uhfWorking = intent.getBooleanExtra("working", false);
                if (uhfWorkStateListener != null) {
                    uhfWorkStateListener.onUhfWorkStateChanged(uhfWorking);
                }
            }
        };
        // Registers on the application context so the receiver is not tied to the Context the
        // caller passed; registerReceiver returns the last sticky broadcast for this action, or
        // null if none was sent.
        Intent current = mContext.getApplicationContext().registerReceiver(uhfWorkStateReceiver, new IntentFilter(request("UHF_WORK_STATE").getAction()));
        // With no sticky state the field keeps its value, false on first use.
        if (current != null) {
            uhfWorking = current.getBooleanExtra("working", false);
        }
    }

    @Override
    public void close(Context mContext) {
        // CLOSE, like OPEN and RESET_SCAN, goes with no extras.
        mContext.sendBroadcast(request("CLOSE"));
    }

    @Override
    public void disableFunction(Context mContext, int scanfunc) {
        // scanfunc goes as an int extra.
        mContext.sendBroadcast(request("DISABLE_FUNCTION").putExtra("scanfunc", scanfunc));
    }

    @Override
    public void enableAuxiliaryLight(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("ENABLE_AUXILIARY_LIGHT").putExtra("enable", enable));
    }

    @Override
    public void enableBarcodeNotRepeat(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("ENABLE_BARCODE_NOT_REPEAT").putExtra("enable", enable));
    }

    @Override
    public void enableBlockScankey(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("ENABLE_BLOCK_SCANKEY").putExtra("enable", enable));
    }

    @Override
    public void enableEnter(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("ENABLE_ENTER").putExtra("enable", enable));
    }

    @Override
    public void enableFunction(Context mContext, int scanfunc) {
        mContext.sendBroadcast(request("ENABLE_FUNCTION").putExtra("scanfunc", scanfunc));
    }

    @Override
    public void enablePlayFailureSound(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("ENABLE_PLAY_FAILURE_SOUND").putExtra("enable", enable));
    }

    @Override
    public void enablePlaySuccessSound(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("ENABLE_PLAY_SUCCESS_SOUND").putExtra("enable", enable));
    }

    @Override
    public void enableScanOnRelease(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("ENABLE_SCAN_ON_RELEASE").putExtra("enable", enable));
    }

    @Override
    public void enableTAB(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("ENABLE_TAB").putExtra("enable", enable));
    }

    @Override
    public void enableVibrate(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("ENABLE_VIBRATE").putExtra("enable", enable));
    }

    @Override
    public void filterCharacter(Context mContext, String character) {
        mContext.sendBroadcast(request("FILTER_CHARACTER").putExtra("character", character));
    }

    @Override
    public void interceptTrimLeft(Context mContext, int left) {
        mContext.sendBroadcast(request("INTERCEPT_TRIM_LEFT").putExtra("left", left));
    }

    @Override
    public void interceptTrimRight(Context mContext, int right) {
        mContext.sendBroadcast(request("INTERCEPT_TRIM_RIGHT").putExtra("right", right));
    }

    @Override
    public void open(Context mContext) {
        mContext.sendBroadcast(request("OPEN"));
    }

    @Override
    public void resetScan(Context mContext) {
        mContext.sendBroadcast(request("RESET_SCAN"));
    }

    @Override
    public void setBarcodeContinuousMode(Context mContext, int enable) {
        // Here the extra named enable is an int, whereas the other enable extras are booleans.
        mContext.sendBroadcast(request("SET_BARCODE_CONTINUOUS_MODE").putExtra("enable", enable));
    }

    @Override
    public void setBarcodeEncodingFormat(Context mContext, int type) {
        mContext.sendBroadcast(request("SET_BARCODE_ENCODING_FORMAT").putExtra("type", type));
    }

    @Override
    public void setContinuousScan(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("SET_CONTINUOUS_SCAN").putExtra("enable", enable));
    }

    @Override
    public void setContinuousScanIntervalTime(Context mContext, int time) {
        mContext.sendBroadcast(request("SET_CONTINUOUS_SCAN_INTERVAL_TIME").putExtra("time", time));
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context mContext, int time) {
        mContext.sendBroadcast(request("SET_CONTINUOUS_SCAN_INTERVAL_TIME_RFID").putExtra("time", time));
    }

    @Override
    public void setContinuousScanRFID(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("SET_CONTINUOUS_SCAN_RFID").putExtra("enable", enable));
    }

    @Override
    public void setContinuousScanTimeOut(Context mContext, int time) {
        mContext.sendBroadcast(request("SET_CONTINUOUS_SCAN_TIME_OUT").putExtra("time", time));
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context mContext, int time) {
        mContext.sendBroadcast(request("SET_CONTINUOUS_SCAN_TIME_OUT_RFID").putExtra("time", time));
    }

    @Override
    public void setGroupSeparator(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("SET_GROUP_SEPARATOR").putExtra("enable", enable));
    }

    @Override
    public void setOutputMode(Context mContext, int outputMode) {
        mContext.sendBroadcast(request("SET_OUTPUT_MODE").putExtra("outputMode", outputMode));
    }

    @Override
    public void setParam_zebra(Context mContext, int id, int value) {
        // Two int extras, id and value.
        mContext.sendBroadcast(request("SET_PARAM_ZEBRA").putExtra("id", id).putExtra("value", value));
    }

    @Override
    public void setPrefix(Context mContext, String prefix) {
        mContext.sendBroadcast(request("SET_PREFIX").putExtra("prefix", prefix));
    }

    @Override
    public void setRFIDEncodingFormat(Context mContext, int type) {
        mContext.sendBroadcast(request("SET_RFID_ENCODING_FORMAT").putExtra("type", type));
    }

    @Override
    public void setReleaseScan(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("SET_RELEASE_SCAN").putExtra("enable", enable));
    }

    @Override
    public void setScanFailureBroadcast(Context mContext, boolean enable) {
        mContext.sendBroadcast(request("SET_SCAN_FAILURE_BROADCAST").putExtra("enable", enable));
    }

    @Override
    public void setScanKey(Context mContext, int isOnlyAppRespond, int[] keyCodes) {
        // keyCodes goes as an int array extra next to the int isOnlyAppRespond.
        mContext.sendBroadcast(request("SET_SCAN_KEY").putExtra("isOnlyAppRespond", isOnlyAppRespond).putExtra("keyCodes", keyCodes));
    }

    @Override
    public void setScanOutTime(Context mContext, int time) {
        mContext.sendBroadcast(request("SET_SCAN_OUT_TIME").putExtra("time", time));
    }

    @Override
    public void setScanResultBroadcast(Context mContext, String action, String data) {
        // Both strings go as extras named action and data.
        mContext.sendBroadcast(request("SET_SCAN_RESULT_BROADCAST").putExtra("action", action).putExtra("data", data));
    }

    @Override
    public void setScanResultBroadcastRFID(Context mContext, String action, String data) {
        mContext.sendBroadcast(request("SET_SCAN_RESULT_BROADCAST_RFID").putExtra("action", action).putExtra("data", data));
    }

    @Override
    public void setSuffix(Context mContext, String suffix) {
        mContext.sendBroadcast(request("SET_SUFFIX").putExtra("suffix", suffix));
    }

    @Override
    public void setUHFMode(Context mContext, int mode) {
        mContext.sendBroadcast(request("SET_UHF_MODE").putExtra("mode", mode));
    }

    @Override
    public void setUHFPower(Context mContext, int power) {
        // power goes as the int given, unchecked.
        mContext.sendBroadcast(request("SET_UHF_POWER").putExtra("power", power));
    }

    @Override
    public void setVirtualScanButton(Context mContext, int isOnlyAppRespond) {
        mContext.sendBroadcast(request("SET_VIRTUAL_SCAN_BUTTON").putExtra("isOnlyAppRespond", isOnlyAppRespond));
    }

    @Override
    public void startScan(Context mContext, int scanfunc) {
        // startScan and stopScan send scanfunc under the same extra name as enableFunction and
        // disableFunction.
        mContext.sendBroadcast(request("START_SCAN").putExtra("scanfunc", scanfunc));
    }

    @Override
    public void stopScan(Context mContext, int scanfunc) {
        mContext.sendBroadcast(request("STOP_SCAN").putExtra("scanfunc", scanfunc));
    }
}
