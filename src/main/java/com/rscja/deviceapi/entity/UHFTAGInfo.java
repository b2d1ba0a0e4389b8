package com.rscja.deviceapi.entity;

/**
 * One UHF tag as read: its EPC as hex text and its RSSI as text.
 */
public class UHFTAGInfo {
    private final String epc;
    private final String rssi;

    public UHFTAGInfo(String epc, String rssi) {
        this.epc = epc;
        this.rssi = rssi;
    }

    public String getEPC() {
        return epc;
    }

    /**
     * Two hex characters make one byte, so "E280" gives {0xE2, 0x80}. An odd length drops the last
     * character, and non-hex text throws NumberFormatException.
     */
    public byte[] getEpcBytes() {
        byte[] bytes = new byte[epc.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(epc.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public String getRssi() {
        return rssi;
    }
}
