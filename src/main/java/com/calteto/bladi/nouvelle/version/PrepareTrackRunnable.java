/*
 * Once a track's metadata has loaded, closes dialog 3, copies the result into the radio's fields,
 * resets the info scroll, marks the info as showing and opens dialog 2.
 */
package com.calteto.bladi.nouvelle.version;

final class PrepareTrackRunnable implements Runnable {

    PrepareTrackRunnable(Radio165765 radio, AudioItem track, LoadResult trackInfo) {
        this.radio = radio;
        this.track = track;
        this.trackInfo = trackInfo;
    }

    public final void run() {
        radio.removeDialog(3);
        Radio165765.applyTrackMetadata(radio, track, trackInfo);
        Radio165765.resetTrackInfoScroll(radio);
        // The flag is set before showDialog, so it is already true while dialog 2 is being shown.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio165765 radio;
    final AudioItem track;
    final LoadResult trackInfo;
}
