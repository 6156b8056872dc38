/*
 * LoadListener created for one AudioItem of Radio165759. It forwards a successful load together
 * with that item and records the URL only for certain failures.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Receives the result of loading track metadata for one audio item and
 * remembers the source of load errors -1 and -3.
 */
final class TrackLoadListener165759 implements LoadListener {
    final Radio165759 radio;
    final AudioItem item;

    TrackLoadListener165759(Radio165759 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult metadata) {
        // Success goes to onTrackInfoLoaded together with the item this listener was built for.
        radio.onTrackInfoLoaded(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -1 and -3 store the url in lastBadHtml. Other codes are ignored, and
        // the last stored value is kept.
        switch (errorCode) {
            case -1:
            case -3:
                // These errors do nothing else: no dialog is closed and onTrackInfoLoaded is not
                // called.
                radio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
