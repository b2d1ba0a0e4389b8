/*
 * Here the bytes are derived from the text as UTF-8, or null without text.
 */
package com.rscja.cwq.decodeapi;

import java.nio.charset.StandardCharsets;

/** Stand-in for the scan engine's decode result (no scan engine on this machine). */
public class SymbologyInfo {
    private final int resultCode;
    private final String barcodeData;
    private final int decodeTime;

    public SymbologyInfo(int resultCode, String barcodeData, int decodeTime) {
        this.resultCode = resultCode;
        this.barcodeData = barcodeData;
        this.decodeTime = decodeTime;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public byte[] getBarcodeBytesData() {
        return barcodeData == null ? null : barcodeData.getBytes(StandardCharsets.UTF_8);
    }

    public int getDecodeTime() {
        return decodeTime;
    }
}
