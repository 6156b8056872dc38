package com.calteto.bladi.nouvelle.version;

final class BlinkRunnableV2 implements java.lang.Runnable {
    final Radio165760 radio;
    
    BlinkRunnableV2(Radio165760 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeText != null) {
            // Each run flips blinkVisible, so successive runs alternate visible and invisible.
            // Nothing happens while timeText is null.
            radio.timeText.setVisibility(radio.blinkVisible ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
