/*
 * InfoCallback bound to one AudioItem. When the tag lookup finishes, it replaces Radio165764's
 * progress dialog 3 with track info dialog 2. The title and description come from the item and the
 * tags from the result.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Receives the tags of an asset or file track that Radio165764 shows track info for.
 */
final class TrackInfoCallback165764 implements InfoCallback {

    TrackInfoCallback165764(Radio165764 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Fills the info fields and opens dialog 2. A null info leaves artist, album and year as empty
     * strings rather than null.
     */
    public final void onTrackInfo(TrackInfo info) {
        // The spinner is removed first, so a late back press on it no longer reaches
        // ProgressCancelListener2.
        radio.removeDialog(3);
        Radio165764.clearPendingItem(radio);
        radio.trackInfoTitle = item.getTitle();
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Tracks that are not streams have no server status.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio165764.resetScrollY(radio);
        radio.showingTrackInfo = true;
        Radio165764.clearInfoTask(radio);
        radio.showDialog(2);
    }

    final Radio165764 radio;
    final AudioItem item;
}
