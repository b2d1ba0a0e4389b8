package com.rscja.cwq.decodeapi;

/** Stand-in for the scan engine's result callback (no scan engine on this machine). */
public interface DecodeCallback {
    void onDecodeComplete(SymbologyInfo symbologyInfo);
}
