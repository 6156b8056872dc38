package com.calteto.bladi.nouvelle.version;

/**
 * Runnable used to prepare showing track info on the UI thread and then
 * display the dialog.
 */
final class PrepareItemRunnable implements java.lang.Runnable {
    final Radio165759 radio;
    final AudioItem item;
    final LoadResult callback;

    PrepareItemRunnable(Radio165759 radio, AudioItem item, LoadResult callback) {
        this.radio = radio;
        this.item = item;
        this.callback = callback;
    }

    /**
     * trackInfoShowing is set before showDialog(2).
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, callback);
        radio.trackInfoScrollY = 0;
        radio.trackInfoShowing = true;
        radio.showDialog(2);
    }
}
