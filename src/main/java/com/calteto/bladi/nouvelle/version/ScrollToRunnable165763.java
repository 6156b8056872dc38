/*
 * Runnable that moves a ScrollView vertically to the offset held by the Radio165763 it was built
 * with, and always keeps the horizontal position at 0.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.ScrollView;

/**
 * Restores the scroll offset of Radio165763's track info dialog: it scrolls to
 * trackInfoScrollY, which is 0 for a freshly shown dialog and the saved offset after recreation.
 */
final class ScrollToRunnable165763
    implements Runnable
{

    ScrollToRunnable165763(Radio165763 radio165763, ScrollView scrollview)
    {
        radio = radio165763;
        scrollView = scrollview;
    }

    /**
     * ScrollView.scrollTo clamps the value, so a saved offset larger than the current content only
     * scrolls to the bottom.
     */
    public final void run()
    {
        // trackInfoScrollY is read when run() executes, not when the runnable is built.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio165763 radio;
    final ScrollView scrollView;
}
