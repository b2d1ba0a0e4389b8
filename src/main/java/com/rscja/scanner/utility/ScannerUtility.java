package com.rscja.scanner.utility;

import com.rscja.scanner.IScanner;
import com.rscja.team.qcom.scanner.config.ScannerProxy;

public class ScannerUtility {

    /**
     * The scanner app's interface, picked by ScannerProxy for the installed scanner app.
     */
    public static IScanner getScannerInerface() {
        // Each call answers ScannerProxy's instance; nothing is kept here.
        return ScannerProxy.getInstance();
    }
}
