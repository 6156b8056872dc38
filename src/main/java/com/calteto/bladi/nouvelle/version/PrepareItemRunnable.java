package com.calteto.bladi.nouvelle.version;

/**
 * Runnable used to prepare showing track info on the UI thread and then
 * display the dialog.
 */
final class PrepareItemRunnable implements java.lang.Runnable {
    final Radio165759 radio;
    final AudioItem item;
    final TrackMetadata callback;

    PrepareItemRunnable(Radio165759 radio, AudioItem item, TrackMetadata callback) {
        this.radio = radio;
        this.item = item;
        this.callback = callback;
    }

    /**
     * trackInfoShowing is set before showDialog(2). The title is applied by item id only after the
     * dialog is requested.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio165759.applyTrackInfo(radio, item, callback);
        Radio165759.refreshDisplay(radio);
        radio.trackInfoShowing = true;
        radio.showDialog(2);
        Radio165759.setTrackTitle(radio, item.getId());
    }
}
