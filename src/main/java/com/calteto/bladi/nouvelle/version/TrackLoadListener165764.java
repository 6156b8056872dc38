/*
 * LoadListener for one Radio165764 stream item. Successes go to the static dispatchTrackInfo
 * together with that item, and failures can only record a URL.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Receives the MetadataTask result of a live stream that Radio165764 shows track info for.
 */
final class TrackLoadListener165764 implements LoadListener {

    TrackLoadListener165764(Radio165764 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Passes the status result on with the item this listener was built for.
     */
    public final void onLoaded(LoadResult result) {
        Radio165764.dispatchTrackInfo(radio, item, result);
    }

    public final void onError(String url, int error) {
        // Only error codes -1 and -3 store the url in lastHtml; any other code is ignored.
        switch (error) {
            case -3:
            case -1:
                // Each such error overwrites lastHtml, so it holds only the URL of the latest one;
                // no dialog is touched here.
                radio.lastHtml = url;
                break;

            default:
                break;
        }
    }

    final Radio165764 radio;
    final AudioItem item;
}
