/*
 * Forwards barcode scanner control and settings from an app to the scanner service through one
 * IScanner reference, which ScannerUtility supplies when the class loads. Callers share a single
 * instance from getInstance, and every scanner operation is a synchronized method, so calls on
 * that instance run one at a time. Each method returns without effect when the context is null, or
 * the module type where one is taken; otherwise it passes its arguments on unchanged, turning a
 * ModuleType into its int value. open broadcasts a request to the com.rscja.scanner package and
 * waits before enabling the module, while getKeyboardHelperParam sends both request actions
 * without a package limit.
 */
package com.rscja.team.mtk.barcode;

import android.content.Context;
import android.content.Intent;

import com.rscja.barcode.BarcodeUtility;
import com.rscja.deviceapi.interfaces.IBarcodeUtility;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.utility.ScannerUtility;

public class BarcodeUtility_mtk extends BarcodeUtility implements IBarcodeUtility {
    private static BarcodeUtility_mtk single = null;
    /**
     * Resolved once when the class is initialized; every forwarding method below uses this same
     * reference.
     */
    private static IScanner iScanner = ScannerUtility.getScannerInerface();
    /**
     * Starts false and changes only through setPowerOn, which nothing in this class calls.
     */
    protected boolean powerOn = false;
    /**
     * Sent only by getKeyboardHelperParam; the second action below is sent by both open and
     * getKeyboardHelperParam.
     */
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST= "android.intent.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";
    private static final String ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST2= "com.rscja.scanner.action.SCAN_KEYBOARD_HELPER_PARAM_REQUEST";

    private BarcodeUtility_mtk(){
    }

    /**
     * Callers always get the same instance.
     */
    public static BarcodeUtility_mtk getInstance(){
        // Holding the class lock makes the null check and the creation one step, so two threads
        // cannot each create an instance.
        synchronized(BarcodeUtility_mtk.class) {
            if (single == null) {
                single = new BarcodeUtility_mtk();
            }
            return single;
        }
    }

    /**
     * The body is empty, so the messages passed in by setSuffix and getKeyboardHelperParam produce
     * no output.
     */
    public void logD(String msg){
    }

    @Override
    public synchronized void startScan(Context context, BarcodeUtility.ModuleType moduleType) {
        if(context == null || moduleType == null) return;
        // getValue converts the enum to the int module code that IScanner takes; stopScan, open
        // and close convert it the same way.
        iScanner.startScan(context, moduleType.getValue());
    }

    @Override
    public synchronized void stopScan(Context context, BarcodeUtility.ModuleType moduleType) {
        if(context == null || moduleType == null) return;
        iScanner.stopScan(context, moduleType.getValue());
    }

    @Override
    public synchronized void open(Context context, BarcodeUtility.ModuleType moduleType) {
        if(context == null || moduleType == null) return;
        Intent keyboardParamIntent = new Intent(ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST2);
        // With the package set, only receivers in com.rscja.scanner get this request.
        keyboardParamIntent.setPackage("com.rscja.scanner");
        context.sendBroadcast(keyboardParamIntent);
        try {
            // The 800 ms pause comes after the broadcast and before enableFunction, and because
            // the method is synchronized, other calls on this instance wait for it too; if
            // interrupted, the stack trace is printed and enableFunction still runs.
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        iScanner.enableFunction(context, moduleType.getValue());
    }

    @Override
    public synchronized void close(Context context, BarcodeUtility.ModuleType moduleType) {
        if(context == null || moduleType == null) return;
        // Unlike open, close sends no broadcast and does not wait before calling disableFunction.
        iScanner.disableFunction(context, moduleType.getValue());
    }

    @Override
    public synchronized void enableEnter(Context context, boolean isEnter) {
        if(context == null) return;
        iScanner.enableEnter(context, isEnter);
    }

    @Override
    public synchronized void filterCharacter(Context context, String filterStr) {
        if(context == null) return;
        iScanner.filterCharacter(context, filterStr);
    }

    @Override
    public synchronized void setPrefix(Context context, String prefix) {
        if(context == null) return;
        iScanner.setPrefix(context, prefix);
    }

    @Override
    public synchronized void setSuffix(Context context, String suffix) {
        if(context == null) return;
        logD("设置后缀字符 suffix="+suffix);
        iScanner.setSuffix(context, suffix);
    }

    /**
     * Sends both request actions with no package set, so any receiver registered for either action
     * gets them; nothing is enabled and there is no pause.
     */
    public synchronized void getKeyboardHelperParam(Context context) {
        if(context == null) return;
        logD("getKeyboardHelperParam=");
        Intent keyboardParamIntent = new Intent(ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST);
        context.sendBroadcast(keyboardParamIntent);

        Intent keyboardParamIntent2 = new Intent(ACTION_SCAN_KEYBOARD_HELPER_PARAM_REQUEST2);
        context.sendBroadcast(keyboardParamIntent2);
    }

    @Override
    public synchronized void enableTAB(Context context, boolean isTAB) {

        if(context == null) return;
        iScanner.enableTAB(context, isTAB);
    }

    @Override
    public synchronized void openKeyboardHelper(Context context) {
        if(context == null) return;
        // This maps to IScanner.open(context), which is separate from open(context, moduleType),
        // the method that calls enableFunction.
        iScanner.open(context);
    }

    @Override
    public synchronized void closeKeyboardHelper(Context context) {
        if(context == null) return;
        iScanner.close(context);
    }

    @Override
    public synchronized void setScanOutTime(Context context, int outTime) {
        if(context == null) return;
        iScanner.setScanOutTime(context, outTime);
    }

    @Override
    public synchronized void setContinuousScanIntervalTime(Context context, int time) {
        if(context == null) return;
        iScanner.setContinuousScanIntervalTime(context, time);
    }

    @Override
    public synchronized void enablePlaySuccessSound(Context context, boolean isSuccess) {
        if(context == null) return;
        iScanner.enablePlaySuccessSound(context, isSuccess);
    }

    @Override
    public synchronized void enablePlayFailureSound(Context context, boolean isFailure) {
        if(context == null) return;
        iScanner.enablePlayFailureSound(context, isFailure);
    }

    @Override
    public synchronized void enableVibrate(Context context, boolean isVibrate) {
        if(context == null) return;
        iScanner.enableVibrate(context, isVibrate);
    }

    @Override
    public synchronized void enableContinuousScan(Context context, boolean isContinuous) {
        if(context == null) return;
        // The enable-named method maps to IScanner.setContinuousScan with the flag unchanged.
        iScanner.setContinuousScan(context, isContinuous);
    }

    @Override
    public synchronized void setReleaseScan(Context context, boolean autoKey) {
        if(context == null) return;
        iScanner.setReleaseScan(context, autoKey);
    }

    @Override
    public synchronized void setScanResultBroadcast(Context context, String action, String key) {
        if(context == null) return;
        iScanner.setScanResultBroadcast(context, action, key);
    }

    @Override
    public synchronized void setParam_zebra(Context context, int type, int param) {
        if(context == null) return;
        // type and param are passed through as given, with no range check here.
        iScanner.setParam_zebra(context, type, param);
    }

    @Override
    public synchronized void interceptTrimLeft(Context context, int num) {
        if(context == null) return;
        iScanner.interceptTrimLeft(context, num);
    }

    @Override
    public synchronized void interceptTrimRight(Context context, int num) {
        if(context == null) return;
        iScanner.interceptTrimRight(context, num);
    }

    @Override
    public synchronized void setScanFailureBroadcast(Context context, boolean isBroadcst) {
        if(context == null) return;
        iScanner.setScanFailureBroadcast(context, isBroadcst);
    }

    @Override
    public synchronized void setContinuousScanTimeOut(Context context, int time) {
        if(context == null) return;
        iScanner.setContinuousScanTimeOut(context, time);
    }


    @Override
    public synchronized void setOutputMode(Context context, int mode) {
        if(context == null) return;
        iScanner.setOutputMode(context, mode);
    }

    @Override
    public synchronized void setBarcodeEncodingFormat(Context context, int format) {
        if (context == null) return;
        iScanner.setBarcodeEncodingFormat(context, format);
    }


    protected void setPowerOn(boolean powerOn){
        this.powerOn = powerOn;
    }

    public boolean isPowerOn() {
        return powerOn;
    }

}
