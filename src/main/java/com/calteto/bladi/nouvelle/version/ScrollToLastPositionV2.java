package com.calteto.bladi.nouvelle.version;

/**
 * Restores the ScrollView to Radio165759's trackInfoScrollY, x fixed at 0; the value is read at
 * run time, not at construction.
 */
final class ScrollToLastPositionV2 implements java.lang.Runnable {
    final Radio165759 radio;
    final android.widget.ScrollView view;

    ScrollToLastPositionV2(Radio165759 radio, android.widget.ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        // Restore the saved scroll position
        this.view.scrollTo(0, radio.trackInfoScrollY);
    }
}
