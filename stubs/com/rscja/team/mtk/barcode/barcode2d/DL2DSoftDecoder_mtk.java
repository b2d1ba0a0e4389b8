package com.rscja.team.mtk.barcode.barcode2d;

/** Stand-in for Newland (DL)'s soft decoder (no Newland (DL) engine here): decodes through the stand-in engine. */
public class DL2DSoftDecoder_mtk extends SoftDecoderStandIn {
    private static final DL2DSoftDecoder_mtk instance = new DL2DSoftDecoder_mtk();

    public static DL2DSoftDecoder_mtk getInstance() {
        return instance;
    }
}
