/*
 * Scrolls the given ScrollView to x 0 and the saved offset trackInfoScrollY; the offset is read
 * when run() executes, not when the runnable is built.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.ScrollView;

final class ScrollToRunnable
    implements Runnable
{

    ScrollToRunnable(Radio165762 radio165762, ScrollView scrollview)
    {
        radio = radio165762;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio165762 radio;
    final ScrollView scrollView;
}
