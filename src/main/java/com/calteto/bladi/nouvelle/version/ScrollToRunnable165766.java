/*
 * Runnable that moves a ScrollView vertically to the offset held by the Radio165766 it was built
 * with, and always keeps the horizontal position at 0.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.ScrollView;

/**
 * Restores the scroll offset of Radio165766's track info dialog: it scrolls to
 * trackInfoScrollY, which is 0 for a freshly shown dialog and the saved offset after recreation.
 */
final class ScrollToRunnable165766 implements Runnable {

    ScrollToRunnable165766(Radio165766 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    /**
     * trackInfoScrollY is read when run() executes, not when the runnable is built.
     */
    public final void run() {
        // ScrollView.scrollTo clamps the value, so an offset past the content's end lands at the
        // bottom.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio165766 radio;
    final ScrollView scrollView;
}
