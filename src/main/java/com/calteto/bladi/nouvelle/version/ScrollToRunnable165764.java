/*
 * Runnable that moves a ScrollView vertically to Radio165764's stored offset, with the horizontal
 * position fixed at 0.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.ScrollView;

/**
 * Restores the scroll offset of Radio165764's track info dialog: scrollY, which is 0 for a
 * freshly shown dialog and the saved offset after recreation.
 */
final class ScrollToRunnable165764 implements Runnable {

    ScrollToRunnable165764(Radio165764 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    /**
     * ScrollView.scrollTo clamps the offset, so a value past the end of the content stops at the
     * bottom.
     */
    public final void run() {
        // scrollY is read when run() executes, not when the runnable is built.
        scrollView.scrollTo(0, radio.scrollY);
    }

    final Radio165764 radio;
    final ScrollView scrollView;
}
