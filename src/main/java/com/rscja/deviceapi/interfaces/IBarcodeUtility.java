/*
 * Declares the operations BarcodeUtility offers over the scanner app; BarcodeUtility.getInstance
 * supplies the implementation. Every method takes the Context it acts through and returns nothing,
 * so no call reports whether the scanner app applied it; the four scan-control methods also take a
 * ModuleType, while the rest carry at most two setting values.
 */
package com.rscja.deviceapi.interfaces;

import android.content.Context;

import com.rscja.barcode.BarcodeUtility;

/**
 * Settings and scan control of the terminal's scanner app (the keyboard helper).
 */
public interface IBarcodeUtility {
    /**
     * ModuleType has the single constant BARCODE_2D, so a scan call here can only name the 2D
     * module.
     */
    void startScan(Context context, BarcodeUtility.ModuleType moduleType);

    void stopScan(Context context, BarcodeUtility.ModuleType moduleType);

    void open(Context context, BarcodeUtility.ModuleType moduleType);

    void close(Context context, BarcodeUtility.ModuleType moduleType);

    void enableEnter(Context context, boolean isEnter);

    void filterCharacter(Context context, String filterStr);

    void setPrefix(Context context, String prefix);

    void setSuffix(Context context, String suffix);

    void enableTAB(Context context, boolean isTAB);

    /**
     * Unlike open and close above, these two take no module type.
     */
    void openKeyboardHelper(Context context);

    void closeKeyboardHelper(Context context);

    void setScanOutTime(Context context, int outTime);

    void setContinuousScanIntervalTime(Context context, int time);

    void enablePlaySuccessSound(Context context, boolean isSuccess);

    void enablePlayFailureSound(Context context, boolean isFailure);

    void enableVibrate(Context context, boolean isVibrate);

    void enableContinuousScan(Context context, boolean isContinuous);

    void setReleaseScan(Context context, boolean autoKey);

    void setScanResultBroadcast(Context context, String action, String key);

    void setParam_zebra(Context context, int type, int param);

    void interceptTrimLeft(Context context, int num);

    void interceptTrimRight(Context context, int num);

    void setScanFailureBroadcast(Context context, boolean isBroadcst);

    void setContinuousScanTimeOut(Context context, int time);

    void setOutputMode(Context context, int mode);

    void setBarcodeEncodingFormat(Context context, int format);
}
