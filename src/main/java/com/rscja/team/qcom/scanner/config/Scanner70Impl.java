package com.rscja.team.qcom.scanner.config;

import android.content.Intent;

/**
 * The scanner app's interface from version 7.0: the same calls as the legacy one, as broadcasts
 * under "com.rscja.scanner.action." sent to the scanner app's package.
 */
public class Scanner70Impl extends LegacyScannerImpl {
    private static final Scanner70Impl instance = new Scanner70Impl();

    public static Scanner70Impl getInstance() {
        return instance;
    }

    @Override
    Intent request(String name) {
        // Both the action and the package are set, so the request goes only to the scanner app's
        // package.
        return new Intent("com.rscja.scanner.action." + name).setPackage("com.rscja.scanner");
    }
}
