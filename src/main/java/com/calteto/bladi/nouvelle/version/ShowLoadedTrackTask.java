package com.calteto.bladi.nouvelle.version;

final class ShowLoadedTrackTask implements Runnable {
    
    final Radio165761 radio;
    final AudioItem item;
    final LoadResult result;
    
    ShowLoadedTrackTask(Radio165761 radio, AudioItem item, LoadResult result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }
    
    /**
     * Swaps dialog 3 for dialog 2 with the loaded result. isNewHtml runs with the item URI only
     * after the dialog is requested.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio165761.fillTrackInfo(this.radio, this.item, this.result);
        Radio165761.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio165761.isNewHtml(this.radio, this.item.getUri());
    }
}
