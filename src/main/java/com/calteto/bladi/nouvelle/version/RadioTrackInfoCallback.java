/*
 * Fills the Radio165760 track info fields from a fetched TrackInfo, resets the scroll offset to 0
 * and shows dialog 2 in place of dialog 3. A null info yields empty artist, album and year, and
 * shoutcast is always "".
 */
package com.calteto.bladi.nouvelle.version;

final class RadioTrackInfoCallback implements InfoCallback {
    
    final Radio165760 radio;
    final AudioItem item;
    
    RadioTrackInfoCallback(Radio165760 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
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
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        // Clearing loadTask and pendingItem before showDialog(2) means CancelLoadingDialogListener
        // does nothing for this finished load.
        this.radio.loadTask = null;
        this.radio.showDialog(2);
    }
}
