package com.rscja.team.mtk.barcode;

/**
 * Stand-in for the terminal's hardware-info lookup (no terminal here): the scan engine's
 * manufacturer is the system property scan.engine.manufacturer, CHAINWAY unless a run sets it.
 */
public class Barcode2DSHardwareInfo_mtk {

    public static String getCurrentHardwareManufactor() {
        return System.getProperty("scan.engine.manufacturer", "CHAINWAY");
    }
}
