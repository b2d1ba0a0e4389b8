package com.rscja.deviceapi.entity;

/**
 * The scanner app's parameters, as read from its KeyboardHelperParam.xml.
 */
public class ScannerParameterEntity {
    /**
     * False until set.
     */
    private boolean releaseScanKeyOnStopScan;

    public boolean isReleaseScanKeyOnStopScan() {
        return releaseScanKeyOnStopScan;
    }

    public void setReleaseScanKeyOnStopScan(boolean releaseScanKeyOnStopScan) {
        this.releaseScanKeyOnStopScan = releaseScanKeyOnStopScan;
    }
}
