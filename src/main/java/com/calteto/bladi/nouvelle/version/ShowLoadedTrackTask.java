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
     * Swaps dialog 3 for dialog 2 with the loaded result. access$3900 runs with the item id only
     * after the dialog is requested.
     */
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio165761.access$3000(this.radio, this.item, this.result);
        Radio165761.access$4400(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio165761.access$3900(this.radio, this.item.getId());
    }
}
