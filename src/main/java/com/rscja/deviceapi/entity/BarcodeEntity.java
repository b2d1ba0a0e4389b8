/*
 * Plain holder for one decode: the decoder fills it through the constructors and setters and the
 * callback reads it back; nothing is checked or derived, and the byte array is stored and returned
 * as the same array, not a copy.
 */
package com.rscja.deviceapi.entity;

/**
 * One decode's result: resultCode 1 is a barcode, with its data; any other code is a decode
 * without one.
 */
public class BarcodeEntity {
    private int resultCode;
    private int decodeTime;
    private String barcodeData;
    private byte[] barcodeBytesData;
    /**
     * Stays -1 until setBarcodeSymbology is called; neither constructor sets it.
     */
    private int barcodeSymbology = -1;
    private String barcodeName;

    public BarcodeEntity() {
    }

    /**
     * Sets only the code and time; barcodeData, the byte data and barcodeName stay null.
     */
    public BarcodeEntity(int resultCode, int decodeTime) {
        this.resultCode = resultCode;
        this.decodeTime = decodeTime;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(int decodeTime) {
        this.decodeTime = decodeTime;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public byte[] getBarcodeBytesData() {
        return barcodeBytesData;
    }

    public void setBarcodeBytesData(byte[] barcodeBytesData) {
        this.barcodeBytesData = barcodeBytesData;
    }

    public int getBarcodeSymbology() {
        return barcodeSymbology;
    }

    public void setBarcodeSymbology(int barcodeSymbology) {
        this.barcodeSymbology = barcodeSymbology;
    }

    public String getBarcodeName() {
        return barcodeName;
    }

    public void setBarcodeName(String barcodeName) {
        this.barcodeName = barcodeName;
    }
}
