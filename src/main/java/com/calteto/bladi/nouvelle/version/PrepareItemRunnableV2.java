package com.calteto.bladi.nouvelle.version;

/**
 * Runnable used to prepare showing track info on the UI thread and then
 * display the dialog.
 */
final class PrepareItemRunnableV2 implements java.lang.Runnable {
    final Radio165760 radio;
    final AudioItem item;
    final TrackMetadata callback;

    PrepareItemRunnableV2(Radio165760 radio, AudioItem item, TrackMetadata callback) {
        this.radio = radio;
        this.item = item;
        this.callback = callback;
    }

    /**
     * showingTrackInfo is set before showDialog(2). The title is applied by item id only after the
     * dialog is requested.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio165760.applyTrackInfo(radio, item, callback);
        Radio165760.refreshDisplay(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio165760.setTrackTitle(radio, item.getId());
    }
}
