/*
 * A LoadListener for Radio165766, the counterpart of MetadataCallback, with showMetadata and
 * lastHtml in place of postTrackInfo and lastBad7Html.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Receives the server status of a live stream for Radio165766's track info.
 */
final class MetadataCallback2 implements LoadListener {

    MetadataCallback2(Radio165766 radio, AudioItem track) {
        this.radio = radio;
        this.track = track;
    }

    /**
     * Hands the status to showMetadata together with the track this callback was made for.
     */
    public final void onLoaded(LoadResult metadata) {
        // This is also called with LoadResult.empty() after a failed lookup, once onError has run.
        radio.showMetadata(track, metadata);
    }

    /**
     * Only codes -1 and -3 keep the failing URL in lastHtml, so it is not looked up again. Every
     * other code is ignored.
     */
    public final void onError(String url, int code) {
        if (code == -1 || code == -3) {
            radio.lastHtml = url;
        }
    }

    final Radio165766 radio;
    final AudioItem track;
}
