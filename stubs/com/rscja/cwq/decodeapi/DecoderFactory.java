package com.rscja.cwq.decodeapi;

/** Stand-in for the scan engine's factory (no scan engine on this machine): one engine. */
public class DecoderFactory {
    private static final DecoderFactory instance = new DecoderFactory();
    private final Decoder decoder = new Decoder();

    public static DecoderFactory getInstance() {
        return instance;
    }

    public Decoder getBarcodeDecoder() {
        return decoder;
    }
}
