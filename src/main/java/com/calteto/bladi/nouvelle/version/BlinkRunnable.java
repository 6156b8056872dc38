package com.calteto.bladi.nouvelle.version;

final class BlinkRunnable implements java.lang.Runnable {
    final Radio165759 radio;
    
    BlinkRunnable(Radio165759 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            // Each run flips blinkVisible, so successive runs alternate visible and invisible.
            // Nothing happens while the view is null.
            radio.timeCurrentView.setVisibility(radio.blinkVisible ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
