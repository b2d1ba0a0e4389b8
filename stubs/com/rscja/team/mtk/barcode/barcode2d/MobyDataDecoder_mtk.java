package com.rscja.team.mtk.barcode.barcode2d;

/** Stand-in for MobyData's soft decoder (no MobyData engine here): decodes through the stand-in engine. */
public class MobyDataDecoder_mtk extends SoftDecoderStandIn {
    private static final MobyDataDecoder_mtk instance = new MobyDataDecoder_mtk();

    public static MobyDataDecoder_mtk getInstance() {
        return instance;
    }
}
