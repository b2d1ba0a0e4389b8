package com.selbenia.uhfplugin.zyy_uhf_plugin.barcode;

import android.content.Context;
import android.os.Build;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.team.mtk.barcode.barcode2d.Barcode2DFactory_mtk;
import com.rscja.team.qcom.keyboard.KeyboardEmulatorDecoder;

/**
 * 描述：二维扫码<br>
 * The terminal's 2D decoder: on a Qualcomm terminal the scanner app's keyboard emulator, on a
 * MediaTek one the decoder that Barcode2DFactory_mtk picks. Each decoded barcode's data goes to
 * the IBarcodeResult.
 */
public class Barcode2D {
    private static final Barcode2D instance = new Barcode2D();
    private BarcodeDecoder decoder;

    public static Barcode2D getInstance() {
        return instance;
    }

    public void open(Context context, IBarcodeResult barcodeResult) {
        // Only Build.HARDWARE "qcom" takes the keyboard emulator; any other hardware goes through
        // the MediaTek factory.
        decoder = "qcom".equals(Build.HARDWARE) ? KeyboardEmulatorDecoder.getInstance() : Barcode2DFactory_mtk.getInstance().getBarcodeDecoder();
        // The factory finds no decoder for an unknown scan engine.
        if (decoder == null) {
            return;
        }
        decoder.setDecodeCallback(barcodeEntity -> {
            // Only result code 1 reaches barcodeResult; entities with any other code are dropped.
            if (barcodeEntity.getResultCode() == 1) {
                barcodeResult.getBarcode(barcodeEntity.getBarcodeData());
            }
        });
        decoder.open(context);
    }

    public void startScan(Context context) {
        // Before a successful open, or when the factory found no decoder, these calls do nothing.
        if (decoder != null) {
            decoder.startScan();
        }
    }

    public void stopScan(Context context) {
        if (decoder != null) {
            decoder.stopScan();
        }
    }

    public void close(Context context) {
        if (decoder != null) {
            decoder.close();
        }
    }
}
