package com.calteto.bladi.nouvelle.version;

final class QueueShowTrackTask implements Runnable {
    
    final Radio165761 radio;
    final AudioItem item;
    
    QueueShowTrackTask(Radio165761 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    /**
     * Shows dialog 2 with only the title and description. Every other field is reset to "", so
     * nothing from a previous track remains.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio165761.clearGettingTrackInfoItem(this.radio);
        Radio165761.clearTrackInfoLoader(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio165761.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
