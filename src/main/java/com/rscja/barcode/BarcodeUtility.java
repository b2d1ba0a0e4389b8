/*
 * Hands out the scanner-app settings object, always BarcodeUtility_mtk's getInstance result, and
 * names through ModuleType the module scan calls target, BARCODE_2D carrying the value 1.
 */
package com.rscja.barcode;

import com.rscja.deviceapi.interfaces.IBarcodeUtility;
import com.rscja.team.mtk.barcode.BarcodeUtility_mtk;

/**
 * The scanner app's settings and scan control; BarcodeUtility_mtk carries them out.
 */
public abstract class BarcodeUtility implements IBarcodeUtility {

    public static BarcodeUtility getInstance() {
        return BarcodeUtility_mtk.getInstance();
    }

    public enum ModuleType {
        BARCODE_2D(1);

        private final int value;

        ModuleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
