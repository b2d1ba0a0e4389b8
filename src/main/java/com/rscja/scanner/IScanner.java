/*
 * Declares every scanner-app request the app can make; ScannerUtility.getScannerInerface hands out
 * the implementation ScannerProxy picks, and LegacyScannerImpl is one that sends each request as a
 * broadcast. Most methods return nothing, so a caller learns no result from them; only
 * getScannerParameter and isUhfWorking return a value, and UHF state changes arrive through the
 * listener set with setOnUhfWorkStateListener.
 */
package com.rscja.scanner;

import android.content.Context;

import com.rscja.deviceapi.entity.ScannerParameterEntity;

/**
 * The scanner app's settings and scan control, one call a request to the scanner app.
 */
public interface IScanner {
    void close(Context mContext);

    void disableFunction(Context mContext, int scanfunc);

    void enableAuxiliaryLight(Context mContext, boolean enable);

    void enableBarcodeNotRepeat(Context mContext, boolean enable);

    void enableBlockScankey(Context mContext, boolean enable);

    void enableEnter(Context mContext, boolean enable);

    void enableFunction(Context mContext, int scanfunc);

    void enablePlayFailureSound(Context mContext, boolean enable);

    void enablePlaySuccessSound(Context mContext, boolean enable);

    void enableScanOnRelease(Context mContext, boolean enable);

    void enableTAB(Context mContext, boolean enable);

    void enableVibrate(Context mContext, boolean enable);

    void filterCharacter(Context mContext, String character);

    /**
     * Returns nothing, so the image must arrive by some path other than this call's result.
     */
    void getLastDecImage(Context mContext);

    ScannerParameterEntity getScannerParameter(Context mContext);

    void interceptTrimLeft(Context mContext, int left);

    void interceptTrimRight(Context mContext, int right);

    boolean isUhfWorking(Context mContext);

    void open(Context mContext);

    void resetScan(Context mContext);

    void setBarcodeContinuousMode(Context mContext, int enable);

    void setBarcodeEncodingFormat(Context mContext, int type);

    void setContinuousScan(Context mContext, boolean enable);

    void setContinuousScanIntervalTime(Context mContext, int time);

    /**
     * Each RFID-suffixed setter has a counterpart without the suffix that takes the same parameter
     * types.
     */
    void setContinuousScanIntervalTimeRFID(Context mContext, int time);

    void setContinuousScanRFID(Context mContext, boolean enable);

    void setContinuousScanTimeOut(Context mContext, int time);

    void setContinuousScanTimeOutRFID(Context mContext, int time);

    void setGroupSeparator(Context mContext, boolean enable);

    void setOnUhfWorkStateListener(Context mContext, OnUhfWorkStateListener listener);

    void setOutputMode(Context mContext, int outputMode);

    void setParam_zebra(Context mContext, int id, int value);

    void setPrefix(Context mContext, String prefix);

    void setRFIDEncodingFormat(Context mContext, int type);

    void setReleaseScan(Context mContext, boolean enable);

    void setScanFailureBroadcast(Context mContext, boolean enable);

    void setScanKey(Context mContext, int isOnlyAppRespond, int[] keyCodes);

    void setScanOutTime(Context mContext, int time);

    void setScanResultBroadcast(Context mContext, String action, String data);

    void setScanResultBroadcastRFID(Context mContext, String action, String data);

    void setSuffix(Context mContext, String suffix);

    void setUHFMode(Context mContext, int mode);

    void setUHFPower(Context mContext, int power);

    void setVirtualScanButton(Context mContext, int isOnlyAppRespond);

    /**
     * scanfunc is the same int that enableFunction and disableFunction take.
     */
    void startScan(Context mContext, int scanfunc);

    void stopScan(Context mContext, int scanfunc);
}
