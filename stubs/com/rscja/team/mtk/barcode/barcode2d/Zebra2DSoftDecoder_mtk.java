package com.rscja.team.mtk.barcode.barcode2d;

/** Stand-in for Zebra's soft decoder (no Zebra engine here): decodes through the stand-in engine. */
public class Zebra2DSoftDecoder_mtk extends SoftDecoderStandIn {
    private static final Zebra2DSoftDecoder_mtk instance = new Zebra2DSoftDecoder_mtk();

    public static Zebra2DSoftDecoder_mtk getInstance() {
        return instance;
    }
}
