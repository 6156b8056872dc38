package com.calteto.bladi.nouvelle.version;

/**
 * Handles a finished track info load by removing dialog 3, filling the track info fields and
 * showing dialog 2. Title and description always come from the item; a null info blanks artist,
 * album and year.
 */
final class TrackInfoLoadListener implements InfoCallback {
    final Radio165759 radio;
    final AudioItem item;

    TrackInfoLoadListener(Radio165759 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingInfoItem = null;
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
        // The Shoutcast text is always cleared. The description comes from the item, never from info.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.trackInfoShowing = true;
        // Once this is null, CancelTaskOnCancelListener finds no task and does nothing.
        radio.infoLoadTask = null;
        radio.showDialog(2);
    }
}
