/*
 * Passes a successful load result for its track to Radio165765.deliverTrackInfo; on failure,
 * stores the url in radio.lastInfoHtml for codes -3 and -1 only.
 */
package com.calteto.bladi.nouvelle.version;

final class TrackLoadListener implements LoadListener {

    TrackLoadListener(Radio165765 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    public final void onLoaded(LoadResult result) {
        Radio165765.deliverTrackInfo(radio, track, result);
    }

    public final void onError(String url, int error) {
        // Any other error code is ignored, and lastInfoHtml keeps its earlier value.
        switch (error) {
            default:
                break;

            case -3:
            case -1:
                radio.lastInfoHtml = url;
                break;
        }
    }

    final Radio165765 radio;
    final AudioItem track;
}
