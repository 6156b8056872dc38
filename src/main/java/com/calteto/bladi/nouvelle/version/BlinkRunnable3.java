/*
 * Each run shows or hides the radio's current-time view according to the shared blinkVisible flag,
 * then inverts the flag, so repeated runs make the time blink.
 */
package com.calteto.bladi.nouvelle.version;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

    BlinkRunnable3(Radio165765 radio) {
        this.radio = radio;
    }

    public final void run() {
        // With no view, the flag is left unchanged.
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio165765 radio;
}
