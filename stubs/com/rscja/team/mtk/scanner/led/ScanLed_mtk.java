package com.rscja.team.mtk.scanner.led;

import android.content.Context;
import android.util.Log;

/** Stand-in for the terminal's scan LED (no terminal here): it logs and counts its blinks. */
public class ScanLed_mtk {
    private int blinks = 0;

    public void init(Context context) {
    }

    public void blink() {
        blinks++;
        Log.i("ScanLed", "blink " + blinks);
    }

    public void free() {
    }

    public int getBlinkCount() {
        return blinks;
    }
}
