/*
 * Once a track's info has loaded, closes dialog 3, stores the result through setTrackInfo, sets
 * the scroll offset to 0, marks the info as showing and opens dialog 2.
 */
package com.calteto.bladi.nouvelle.version;

final class PrepareTrackRunnableB implements Runnable {

    PrepareTrackRunnableB(Radio165766 radio, AudioItem track, LoadResult trackInfo) {
        this.radio = radio;
        this.track = track;
        this.trackInfo = trackInfo;
    }

    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(track, trackInfo);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio165766 radio;
    final AudioItem track;
    final LoadResult trackInfo;
}
