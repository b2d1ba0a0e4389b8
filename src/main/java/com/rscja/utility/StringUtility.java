package com.rscja.utility;

public class StringUtility {
    public static final String TAG_PREFIX = "DeviceAPI_";

    /**
     * The first length bytes as upper-case hex text, two digits a byte.
     */
    public static String bytesHexString(byte[] bytes, int length) {
        StringBuilder hex = new StringBuilder();
        // length must not pass bytes.length; {0x0A, (byte) 0xFF} with length 2 gives "0AFF".
        for (int i = 0; i < length; i++) {
            hex.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return hex.toString();
    }
}
