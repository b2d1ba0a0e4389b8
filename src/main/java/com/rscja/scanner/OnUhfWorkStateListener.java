package com.rscja.scanner;

/**
 * Told each time the scanner app reports that the UHF module starts or stops working.
 */
public interface OnUhfWorkStateListener {
    /**
     * In LegacyScannerImpl, this is called from a broadcast receiver, so on the main thread.
     */
    void onUhfWorkStateChanged(boolean working);
}
