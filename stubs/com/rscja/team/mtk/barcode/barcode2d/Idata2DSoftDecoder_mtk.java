package com.rscja.team.mtk.barcode.barcode2d;

/** Stand-in for Idata's soft decoder (no Idata engine here): decodes through the stand-in engine. */
public class Idata2DSoftDecoder_mtk extends SoftDecoderStandIn {
    private static final Idata2DSoftDecoder_mtk instance = new Idata2DSoftDecoder_mtk();

    public static Idata2DSoftDecoder_mtk getInstance() {
        return instance;
    }
}
