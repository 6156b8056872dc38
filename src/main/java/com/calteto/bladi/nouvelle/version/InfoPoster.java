/*
 * Carries a stream's item and metadata result onto Radio165764's UI thread, and switches from the
 * loading dialog to the info dialog.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Posted by Radio165764.postTrackInfo with a stream's metadata result.
 */
final class InfoPoster implements Runnable {

    InfoPoster(Radio165764 radio, AudioItem item, LoadResult result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    /**
     * Dialog 3 is removed, the info fields are filled from the result and dialog 2 opens at the
     * top.
     */
    public final void run() {
        radio.removeDialog(3);
        // The fields are filled before showDialog(2), so the dialog opens with this item's values.
        Radio165764.applyTrackInfo(radio, item, result);
        Radio165764.resetScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio165764 radio;
    final AudioItem item;
    final LoadResult result;
}
