package com.calteto.bladi.nouvelle.version;

final class PrepareTrackRunnable implements Runnable {

    PrepareTrackRunnable(Radio165765 radio, AudioItem track, TrackMetadata trackInfo) {
        this.radio = radio;
        this.track = track;
        this.trackInfo = trackInfo;
    }

    /**
     * Dialog 3 is removed before dialog 2 opens, and the info view is prepared before it is shown.
     */
    public final void run() {
        radio.removeDialog(3);
        radio.postTrackInfo(track, trackInfo);
        radio.prepareTrackInfoView();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(track.getName());
    }

    final Radio165765 radio;
    final AudioItem track;
    final TrackMetadata trackInfo;
}
