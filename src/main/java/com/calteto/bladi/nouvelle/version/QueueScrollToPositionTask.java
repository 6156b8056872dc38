/*
 * Scrolls the given view to x 0 and to the activity's stored trackInfoScrollY, which is read when
 * run executes, not when the task is built.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.ScrollView;

final class QueueScrollToPositionTask implements Runnable {
    
    final Radio165761 radio;
    final ScrollView scrollView;
    
    QueueScrollToPositionTask(Radio165761 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
