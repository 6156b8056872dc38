/*
 * Receives loaded track info, fills the radio's track-info fields from it and swaps dialog 3 for
 * dialog 2. Title and description always come from the track itself.
 */
package com.calteto.bladi.nouvelle.version;

final class TrackInfoCallback2 implements InfoCallback {

    TrackInfoCallback2(Radio165765 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        Radio165765.clearPendingTrackItem(radio);
        radio.trackInfoTitle = track.getTitle();
        // A null info still opens the dialog, with artist, album and year set to empty strings.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // On this path the shoutcast field is always empty.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        Radio165765.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        // The task reference is cleared only after every field is filled, just before the dialog
        // opens.
        Radio165765.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }

    final Radio165765 radio;
    final AudioItem track;
}
