package com.rscja.cwq.decodeapi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the terminal's scan engine (no scan engine on this machine). A run puts a barcode
 * in front of it with showBarcode; a scan decodes it (result 1), or reports a failed decode
 * (result 0) after the time-out when nothing is there. report hands the callback any result an
 * engine can give.
 */
public class Decoder {
    private boolean open = false;
    private boolean handsFree = false;
    private int timeOutSeconds = 5;
    private String barcode;
    private final Map<Integer, Integer> parameters = new HashMap<>();
    private DecodeCallback callback;

    public boolean open(Context context) {
        open = true;
        return true;
    }

    public void close() {
        open = false;
        handsFree = false;
    }

    public boolean isOpen() {
        return open;
    }

    public int getNumParameter(int variable) {
        Integer value = parameters.get(variable);
        return value == null ? -1 : value;
    }

    public boolean setParameter(int variable, int value) {
        parameters.put(variable, value);
        return open;
    }

    public void setTimeOut(int seconds) {
        timeOutSeconds = seconds;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    public boolean startScan() {
        if (open) {
            report(barcode == null ? new SymbologyInfo(0, null, timeOutSeconds * 1000) : new SymbologyInfo(1, barcode, 50));
        }
        return open;
    }

    public void stopScan() {
    }

    /** Decodes each barcode shown from now on, until stopHandsFree. */
    public boolean startHandsFree() {
        handsFree = open;
        if (handsFree && barcode != null) {
            startScan();
        }
        return handsFree;
    }

    public boolean stopHandsFree() {
        handsFree = false;
        return true;
    }

    /** Puts a barcode in front of the engine; null takes it away. */
    public void showBarcode(String data) {
        barcode = data;
        if (handsFree && data != null) {
            startScan();
        }
    }

    public void report(SymbologyInfo result) {
        if (callback != null) {
            callback.onDecodeComplete(result);
        }
    }
}
