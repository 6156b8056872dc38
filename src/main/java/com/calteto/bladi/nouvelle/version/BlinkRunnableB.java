/*
 * Each run shows or hides the radio's timeCurrentView according to the shared blinkVisible flag,
 * then inverts the flag, so repeated runs make the time blink.
 */
package com.calteto.bladi.nouvelle.version;

import android.view.View;

final class BlinkRunnableB implements Runnable {

    BlinkRunnableB(Radio165766 radio) {
        this.radio = radio;
    }

    public final void run() {
        // With no view, the flag is left unchanged.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio165766 radio;
}
