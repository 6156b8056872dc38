package com.calteto.bladi.nouvelle.version;

final class ShowTrackInfoRunnable implements Runnable {

    ShowTrackInfoRunnable(Radio165765 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    /**
     * Opens dialog 2 with only the title and description. Every other field is set to an empty string
     * after any pending load is cancelled.
     */
    public final void run() {
        radio.removeDialog(3);
        Radio165765.clearPendingTrackItem(radio);
        Radio165765.clearTrackInfoTask(radio);
        radio.trackInfoTitle = track.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        Radio165765.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio165765 radio;
    final AudioItem track;
}
