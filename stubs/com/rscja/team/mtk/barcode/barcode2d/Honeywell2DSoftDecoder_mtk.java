package com.rscja.team.mtk.barcode.barcode2d;

/** Stand-in for Honeywell's soft decoder (no Honeywell engine here): decodes through the stand-in engine. */
public class Honeywell2DSoftDecoder_mtk extends SoftDecoderStandIn {
    private static final Honeywell2DSoftDecoder_mtk instance = new Honeywell2DSoftDecoder_mtk();

    public static Honeywell2DSoftDecoder_mtk getInstance() {
        return instance;
    }
}
