package com.calteto.bladi.nouvelle.version;

final class ShowTrackDialogTask implements Runnable {
    
    final Radio165760 radio;
    final AudioItem item;
    
    ShowTrackDialogTask(Radio165760 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    /**
     * Shows dialog 2 with only the title and description. Every other field is reset to "", so nothing
     * from a previous track remains.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.loadTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
