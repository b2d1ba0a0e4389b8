package com.rscja.team.mtk.scanner.led;

/** Stand-in for the terminal's scan LED lookup (no terminal here): one LED. */
public class ScanLedManage_mtk {
    private static final ScanLedManage_mtk instance = new ScanLedManage_mtk();
    private final ScanLed_mtk scanLed = new ScanLed_mtk();

    public static ScanLedManage_mtk getInstance() {
        return instance;
    }

    public ScanLed_mtk getScanLed() {
        return scanLed;
    }
}
