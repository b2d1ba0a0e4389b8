/*
 * Routes every IScanner call to one of two singletons: the legacy implementation or the one for
 * scanner app 7.0 and later. The starting choice comes from the platform level, where API 28 and
 * above picks the 7.0 implementation. Until the 7.0 implementation is selected, most forwarding
 * methods first call setScanner, which reads the scanner app's version from system settings once
 * and may switch over. A group of methods ignores the selection and always calls the 7.0
 * implementation directly. After construction iScanner is only ever set to scanner70, so the
 * switch never goes back to legacy.
 */
package com.rscja.team.qcom.scanner.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.rscja.deviceapi.entity.ScannerParameterEntity;
import com.rscja.scanner.IScanner;
import com.rscja.scanner.OnUhfWorkStateListener;

public class ScannerProxy implements IScanner{

    String logTag = "DeviceAPI_ScannerUtil";

    /**
     * Both implementations are obtained when the proxy is built, whichever one ends up used.
     */
    private IScanner legacyScanner = LegacyScannerImpl.getInstance();
    private IScanner scanner70 = Scanner70Impl.getInstance();

    /**
     * Target of the forwarded calls; once it is scanner70 it stays so.
     */
    private IScanner iScanner = null;

    private ScannerProxy(){
        // On API 28 and above the version check in setScanner never runs, because its first test
        // returns at once.
        if(isVersion28()){
            iScanner = scanner70;
        }else{
            iScanner = legacyScanner;
        }
    }

    private static ScannerProxy instance = null;

    /**
     * Double-checked locking means only the first caller constructs the proxy; every later call
     * returns that same instance.
     */
    public static ScannerProxy getInstance(){
        if (instance == null) {
            synchronized (ScannerProxy.class) {
                if (instance == null) {
                    instance = new ScannerProxy();
                }
            }
        }
        return instance;
    }

    private static boolean isVersion28(){
        return Build.VERSION.SDK_INT >= 28;
    }

    /**
     * Public, so callers can force the 7.0 implementation without any version check. The pending
     * lookup is then skipped for good, because setScanner returns on its first test.
     */
    public void setScanner70(){
        Log.d(logTag, "setScanner70");
        iScanner = scanner70;
    }

    @Override
    public void close(Context mContext) {
        // Each forwarding method follows this pattern: resolve the implementation, then delegate.
        // Because setScanner runs first, the very first call with a non-null context can already
        // go to the 7.0 implementation.
        setScanner(mContext);
        iScanner.close(mContext);
    }

    @Override
    public void disableFunction(Context mContext, int scanfunc) {
        setScanner(mContext);
        iScanner.disableFunction(mContext,scanfunc);
    }

    @Override
    public void enableAuxiliaryLight(Context mContext, boolean enable) {
        setScanner(mContext);
        iScanner.enableAuxiliaryLight(mContext,enable);
    }

    @Override
    public void enableBarcodeNotRepeat(Context mContext, boolean enable) {
        setScanner(mContext);
        iScanner.enableBarcodeNotRepeat(mContext,enable);
    }

    @Override
    public void enableBlockScankey(Context mContext, boolean enable) {
        // Goes straight to the 7.0 implementation regardless of the selected one, as the other
        // methods here that skip setScanner do.
        scanner70.enableBlockScankey(mContext,enable);
    }

    @Override
    public void enableEnter(Context mContext, boolean enable) {
        setScanner(mContext);
        iScanner.enableEnter(mContext,enable);
    }

    @Override
    public void enableFunction(Context mContext, int scanfunc) {
        setScanner(mContext);
        iScanner.enableFunction(mContext,scanfunc);
    }

    @Override
    public void enablePlayFailureSound(Context mContext, boolean enable) {
        setScanner(mContext);
        iScanner.enablePlayFailureSound(mContext,enable);
    }

    @Override
    public void enablePlaySuccessSound(Context mContext, boolean enable) {
        setScanner(mContext);
        iScanner.enablePlaySuccessSound(mContext,enable);
    }

    @Override
    public void enableScanOnRelease(Context mContext, boolean enable) {
        scanner70.enableScanOnRelease(mContext,enable);
    }

    @Override
    public void enableTAB(Context mContext, boolean enable) {
        setScanner(mContext);
        iScanner.enableTAB(mContext,enable);
    }

    @Override
    public void enableVibrate(Context mContext, boolean enable) {
        setScanner(mContext);
        iScanner.enableVibrate(mContext,enable);
    }

    @Override
    public void filterCharacter(Context mContext, String character) {
        setScanner(mContext);
        iScanner.filterCharacter(mContext,character);
    }

    @Override
    public void getLastDecImage(Context mContext) {
        scanner70.getLastDecImage(mContext);
    }

    @Override
    public ScannerParameterEntity getScannerParameter(Context mContext) {
        // Always answered by the 7.0 implementation, even while other calls still go to the legacy
        // one.
        return scanner70.getScannerParameter(mContext);
    }

    @Override
    public void interceptTrimLeft(Context mContext, int left) {
        setScanner(mContext);
        iScanner.interceptTrimLeft(mContext,left);
    }

    @Override
    public void interceptTrimRight(Context mContext, int right) {
        setScanner(mContext);
        iScanner.interceptTrimRight(mContext,right);
    }

    @Override
    public boolean isUhfWorking(Context mContext) {
        return scanner70.isUhfWorking(mContext);
    }

    @Override
    public void open(Context mContext) {
        setScanner(mContext);
        iScanner.open(mContext);
    }

    @Override
    public void resetScan(Context mContext) {
        setScanner(mContext);
        iScanner.resetScan(mContext);
    }

    @Override
    public void setBarcodeContinuousMode(Context mContext, int enable) {
        scanner70.setBarcodeContinuousMode(mContext,enable);
    }

    @Override
    public void setBarcodeEncodingFormat(Context mContext, int type) {
        setScanner(mContext);
        iScanner.setBarcodeEncodingFormat(mContext,type);
    }

    @Override
    public void setContinuousScan(Context mContext, boolean enable) {
        setScanner(mContext);
        iScanner.setContinuousScan(mContext,enable);
    }

    @Override
    public void setContinuousScanIntervalTime(Context mContext, int time) {
        setScanner(mContext);
        iScanner.setContinuousScanIntervalTime(mContext,time);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context mContext, int time) {
        setScanner(mContext);
        iScanner.setContinuousScanIntervalTimeRFID(mContext,time);
    }

    @Override
    public void setContinuousScanRFID(Context mContext, boolean enable) {
        setScanner(mContext);
        iScanner.setContinuousScanRFID(mContext,enable);
    }

    @Override
    public void setContinuousScanTimeOut(Context mContext, int time) {
        setScanner(mContext);
        iScanner.setContinuousScanTimeOut(mContext,time);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context mContext, int time) {
        setScanner(mContext);
        iScanner.setContinuousScanTimeOutRFID(mContext,time);
    }

    @Override
    public void setGroupSeparator(Context mContext, boolean enable) {
        setScanner(mContext);
        iScanner.setGroupSeparator(mContext,enable);
    }

    @Override
    public void setOnUhfWorkStateListener(Context mContext, OnUhfWorkStateListener listener) {
        scanner70.setOnUhfWorkStateListener(mContext,listener);
    }

    @Override
    public void setOutputMode(Context mContext, int outputMode) {
        setScanner(mContext);
        iScanner.setOutputMode(mContext,outputMode);
    }

    @Override
    public void setParam_zebra(Context mContext, int id, int value) {
        setScanner(mContext);
        iScanner.setParam_zebra(mContext,id,value);
    }

    @Override
    public void setPrefix(Context mContext, String prefix) {
        setScanner(mContext);
        iScanner.setPrefix(mContext,prefix);
    }

    @Override
    public void setRFIDEncodingFormat(Context mContext, int type) {
        setScanner(mContext);
        iScanner.setRFIDEncodingFormat(mContext,type);
    }

    @Override
    public void setReleaseScan(Context mContext, boolean enable) {
        setScanner(mContext);
        iScanner.setReleaseScan(mContext,enable);
    }

    @Override
    public void setScanFailureBroadcast(Context mContext, boolean enable) {
        setScanner(mContext);
        iScanner.setScanFailureBroadcast(mContext,enable);
    }

    @Override
    public void setScanKey(Context mContext, int isOnlyAppRespond, int[] keyCodes) {
        setScanner(mContext);
        iScanner.setScanKey(mContext,isOnlyAppRespond,keyCodes);
    }

    @Override
    public void setScanOutTime(Context mContext, int time) {
        setScanner(mContext);
        iScanner.setScanOutTime(mContext,time);
    }

    @Override
    public void setScanResultBroadcast(Context mContext, String action, String data) {
        setScanner(mContext);
        iScanner.setScanResultBroadcast(mContext,action,data);
    }

    @Override
    public void setScanResultBroadcastRFID(Context mContext, String action, String data) {
        setScanner(mContext);
        iScanner.setScanResultBroadcastRFID(mContext,action,data);
    }

    @Override
    public void setSuffix(Context mContext, String suffix) {
        setScanner(mContext);
        iScanner.setSuffix(mContext,suffix);
    }

    @Override
    public void setUHFMode(Context mContext, int mode) {
        scanner70.setUHFMode(mContext,mode);
    }

    @Override
    public void setUHFPower(Context mContext, int power) {
        setScanner(mContext);
        iScanner.setUHFPower(mContext,power);
    }

    @Override
    public void setVirtualScanButton(Context mContext, int isOnlyAppRespond) {
        scanner70.setVirtualScanButton(mContext,isOnlyAppRespond);
    }

    @Override
    public void startScan(Context mContext, int scanfunc) {
        setScanner(mContext);
        iScanner.startScan(mContext,scanfunc);
    }

    @Override
    public void stopScan(Context mContext, int scanfunc) {
        setScanner(mContext);
        iScanner.stopScan(mContext,scanfunc);
    }

    /**
     * Switches to the 7.0 scanner once, if the installed scanner app reports major version 7 or later.
     */
    private void setScanner(Context mContext) {
        // Cheap exit once switched. This also covers API 28+ devices, where the constructor
        // already chose scanner70.
        if(iScanner == scanner70){
            return;
        }
        Log.d(logTag, "iScanner != newActionUtility");
        // The settings lookup happens at most once per proxy. Calls that arrive with a null
        // context leave the flag set, so a later call retries.
        if(!this.versionCheckPending){
            return;
        }
        if(mContext != null){
            try{
                String strName = Settings.System.getString(mContext.getContentResolver(),"Scanner_versionName");
                // versionCode is read only for the log line; the decision rests on the version
                // name alone.
                int versionCode = Settings.System.getInt(mContext.getContentResolver(),"Scanner_versionCode", 0);
                Log.d(logTag, "strName="+strName+" code="+versionCode);
                // Requires a dot and at least two characters. "." alone is rejected, while "7."
                // passes and splits to ["7"].
                if(strName != null
                        && strName.contains(".")
                        && strName.length() >= 2){
                    String[] parts = strName.split("\\.");
                    // Example: "7.1.3" splits to ["7","1","3"] and major is 7, so calls switch to
                    // the 7.0 implementation, while "6.9" stays on legacy. A non-numeric first
                    // part, as in ".5" or "v7.0", throws NumberFormatException, which is caught
                    // below.
                    int major = Integer.parseInt(parts[0]);
                    if(major >= 7){
                        setScanner70();
                    }
                }
            }catch (Exception e){
                Log.d(logTag, "setScanner ex="+e.toString());
            }
            // Cleared whether the check switched, stayed on legacy or threw, so a malformed
            // version name is not re-read on later calls.
            this.versionCheckPending = false;
        }
    }

    /**
     * True until setScanner has attempted a lookup with a non-null context.
     */
    private boolean versionCheckPending = true;
}
