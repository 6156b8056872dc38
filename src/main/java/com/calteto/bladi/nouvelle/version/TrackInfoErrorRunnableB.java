/*
 * Fallback for Radio165766's track info. Instead of tags, it shows dialog 2 with blank tag fields,
 * after the same cleanup TrackLoadCallback performs.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Posted by Radio165766 when an asset track cannot be opened for its tags.
 */
final class TrackInfoErrorRunnableB implements Runnable {

    TrackInfoErrorRunnableB(Radio165766 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    /**
     * Opens dialog 2 with only the title and description; every tag field is empty.
     */
    public final void run() {
        radio.removeDialog(3);
        // Once pendingItem and metadataTask are cleared, ProgressCancelListener3 finds no task to
        // cancel.
        radio.pendingItem = null;
        radio.metadataTask = null;
        radio.trackInfoTitle = track.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        // A zero offset makes ScrollToRunnable165766 open the dialog at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio165766 radio;
    final AudioItem track;
}
