package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.cwq.decodeapi.Decoder;
import com.rscja.cwq.decodeapi.DecoderFactory;
import com.rscja.deviceapi.entity.BarcodeEntity;

/**
 * Stand-in for the other manufacturers' soft decoders (none of their engines is on this machine):
 * each decodes through the stand-in scan engine, its result codes passed on as they come.
 */
public class SoftDecoderStandIn extends BarcodeDecoder {
    private final Decoder engine = DecoderFactory.getInstance().getBarcodeDecoder();
    private DecodeCallback callback;

    @Override
    public boolean open(Context context) {
        setOpen(engine.open(context));
        engine.setDecodeCallback(result -> {
            if (callback != null) {
                BarcodeEntity barcodeEntity = new BarcodeEntity(result.getResultCode(), result.getDecodeTime());
                barcodeEntity.setBarcodeData(result.getBarcodeData());
                barcodeEntity.setBarcodeBytesData(result.getBarcodeBytesData());
                callback.onDecodeComplete(barcodeEntity);
            }
        });
        return isOpen();
    }

    @Override
    public void close() {
        engine.close();
        setOpen(false);
    }

    @Override
    public boolean startScan() {
        return engine.startScan();
    }

    @Override
    public void stopScan() {
        engine.stopScan();
    }

    @Override
    public void setTimeOut(int timeOut) {
        engine.setTimeOut(timeOut);
    }

    @Override
    public boolean setParameter(int paramNum, int paramVal) {
        return engine.setParameter(paramNum, paramVal);
    }

    @Override
    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }
}
