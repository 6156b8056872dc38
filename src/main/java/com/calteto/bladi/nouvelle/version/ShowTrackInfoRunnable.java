package com.calteto.bladi.nouvelle.version;

final class ShowTrackInfoRunnable implements Runnable {

    ShowTrackInfoRunnable(Radio165765 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    /**
     * Opens dialog 2 with only the title and url. Every other field is set to an empty string
     * after any pending load is cancelled.
     */
    public final void run() {
        radio.removeDialog(3);
        radio.clearTrackInfo();
        radio.cancelTrackInfoLoad();
        radio.trackInfoTitle = track.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackUrl = track.getUrl();
        radio.prepareTrackInfoView();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio165765 radio;
    final AudioItem track;
}
