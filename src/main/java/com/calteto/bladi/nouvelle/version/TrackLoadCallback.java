/*
 * InfoCallback tied to one Radio165766 track. It turns the tag lookup result into the fields of
 * track info dialog 2, then releases the pending item and the task.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Receives the tags of a file or asset for Radio165766's track info.
 */
final class TrackLoadCallback implements InfoCallback {

    TrackLoadCallback(Radio165766 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    /**
     * Closes dialog 3 and fills the info fields before dialog 2 opens at the top. A null info
     * leaves artist, album and year empty, and the server status is always blank here.
     */
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = track.getTitle();
        // The empty-string fallback applies only when info itself is null; a non-null info is
        // copied as given.
        radio.trackInfoArtist = info != null ? info.getArtist() : "";
        radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        radio.trackInfoYear = info != null ? info.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // metadataTask is cleared only after the fields are set. From then on,
        // ProgressCancelListener3 has nothing to cancel.
        radio.metadataTask = null;
        radio.showDialog(2);
    }

    final Radio165766 radio;
    final AudioItem track;
}
