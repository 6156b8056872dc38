/*
 * Passes a loaded result and its item to Radio165760.applyTrackInfo. On error, it records the url
 * in lastHtml only for codes -3 and -1.
 */
package com.calteto.bladi.nouvelle.version;

final class RadioTrackErrorListener implements LoadListener {
    
    final Radio165760 radio;
    final AudioItem item;
    
    RadioTrackErrorListener(Radio165760 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(LoadResult result) {
        this.radio.applyTrackInfo(this.item, result);
    }
    
    @Override
    public final void onError(String url, int errorCode) {
        switch(errorCode) {
            case -3:
                this.radio.lastHtml = url;
                return;
            case -2:
            default:
                return;
            // Being the final case, -1 stores the url and leaves the switch; -2 and unmatched
            // codes return without touching lastHtml.
            case -1:
                this.radio.lastHtml = url;
        }
    }
}
