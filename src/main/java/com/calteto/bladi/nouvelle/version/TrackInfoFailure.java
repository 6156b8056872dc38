/*
 * Fallback for Radio165764's track info. It shows dialog 2 with blank tag fields, running the same
 * helper cleanup as TrackInfoCallback165764 but before the fields are filled rather than after.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Posted by Radio165764 when an asset track cannot be opened for its tags.
 */
final class TrackInfoFailure implements Runnable {

    TrackInfoFailure(Radio165764 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Opens dialog 2 with only the title and description; every tag field is empty.
     */
    public final void run() {
        // The spinner is closed first, then the pending item and the task are cleared through the
        // static helpers.
        radio.removeDialog(3);
        Radio165764.clearPendingItem(radio);
        Radio165764.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio165764.resetScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio165764 radio;
    final AudioItem item;
}
