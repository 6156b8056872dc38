/*
 * When run, scrolls the given ScrollView to the radio's trackInfoScrollY with x fixed at 0,
 * reading the offset at run time rather than at construction.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

    ScrollRunnable(Radio165765 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio165765 radio;
    final ScrollView scrollView;
}
