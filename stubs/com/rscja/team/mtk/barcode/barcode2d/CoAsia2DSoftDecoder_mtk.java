package com.rscja.team.mtk.barcode.barcode2d;

/** Stand-in for CoAsia's soft decoder (no CoAsia engine here): decodes through the stand-in engine. */
public class CoAsia2DSoftDecoder_mtk extends SoftDecoderStandIn {
    private static final CoAsia2DSoftDecoder_mtk instance = new CoAsia2DSoftDecoder_mtk();

    public static CoAsia2DSoftDecoder_mtk getInstance() {
        return instance;
    }
}
