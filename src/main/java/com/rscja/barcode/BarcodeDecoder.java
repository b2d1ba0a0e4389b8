package com.rscja.barcode;

import android.content.Context;

import com.rscja.deviceapi.entity.BarcodeEntity;

/**
 * A 2D barcode decoder: open it, set a callback, then each scan's result reaches the callback.
 */
public abstract class BarcodeDecoder {
    /**
     * False until a subclass calls setOpen; nothing in this class sets it.
     */
    private boolean open = false;

    public abstract boolean open(Context context);

    public abstract void close();

    public abstract boolean startScan();

    public abstract void stopScan();

    public abstract void setTimeOut(int timeOut);

    public abstract boolean setParameter(int paramNum, int paramVal);

    public abstract void setDecodeCallback(DecodeCallback callback);

    /**
     * Reports what the subclass last passed to setOpen; this class does not check the device.
     */
    public boolean isOpen() {
        return open;
    }

    protected void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Hands the last decode's image to the callback; a decoder that keeps no image hands null.
     */
    public void getLastDecImage(IBarcodeImageCallback callback) {
        // This base version always answers null, at once, on the caller's thread.
        callback.onBarcodeImage(null);
    }

    public interface DecodeCallback {
        void onDecodeComplete(BarcodeEntity barcodeEntity);
    }

    public interface IBarcodeImageCallback {
        void onBarcodeImage(byte[] image);
    }
}
