/*
 * Callback through which the scanner delivers each decoded barcode string.
 */
package com.selbenia.uhfplugin.zyy_uhf_plugin.barcode;

/**
 * 描述：扫码回调<br>
 */
public interface IBarcodeResult {

    public void getBarcode(String barcode);
}
