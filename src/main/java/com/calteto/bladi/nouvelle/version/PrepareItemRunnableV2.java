package com.calteto.bladi.nouvelle.version;

/**
 * Runnable used to prepare showing track info on the UI thread and then
 * display the dialog.
 */
final class PrepareItemRunnableV2 implements java.lang.Runnable {
    final Radio165760 radio;
    final AudioItem item;
    final LoadResult callback;

    PrepareItemRunnableV2(Radio165760 radio, AudioItem item, LoadResult callback) {
        this.radio = radio;
        this.item = item;
        this.callback = callback;
    }

    /**
     * showingTrackInfo is set before showDialog(2).
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, callback);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
