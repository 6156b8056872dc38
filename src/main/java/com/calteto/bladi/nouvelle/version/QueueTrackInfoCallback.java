/*
 * Fills the Radio165761 track info fields from a fetched TrackInfo and swaps dialog 3 for dialog
 * 2. A null info leaves artist, album and year as empty strings. Shoutcast is always cleared, and
 * the title and description come from the item.
 */
package com.calteto.bladi.nouvelle.version;

final class QueueTrackInfoCallback implements InfoCallback {
    
    final Radio165761 radio;
    final AudioItem item;
    
    QueueTrackInfoCallback(Radio165761 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        Radio165761.clearGettingTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        if(info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio165761.resetTrackInfoScroll(this.radio);
        // The flag is set and the loader cleared before showDialog(2), so
        // QueueCancelLoadingDialogListener finds no loader to cancel for this finished fetch.
        this.radio.showingTrackInfo = true;
        Radio165761.clearTrackInfoLoader(this.radio);
        this.radio.showDialog(2);
    }
}
