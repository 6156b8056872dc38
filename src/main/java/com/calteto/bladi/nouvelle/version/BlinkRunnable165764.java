/*
 * Blinks Radio165764's time label by toggling its visibility on every run, reading and writing the
 * screen's blinkVisible flag directly.
 */
package com.calteto.bladi.nouvelle.version;

import android.view.View;

/**
 * Run by Radio165764's blinkTicker once a second between startTimer and stopTimer.
 */
final class BlinkRunnable165764 implements Runnable {

    BlinkRunnable165764(Radio165764 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips the time label between visible and invisible, so repeated runs make it
     * blink. A null label leaves the flag unchanged.
     */
    public final void run() {
        if (radio.timeView != null) {
            // The flag picks what this run shows and is flipped afterwards, so a true flag shows
            // the label now and hides it on the next run.
            if (radio.blinkVisible) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio165764 radio;
}
