/*
 * A LoadListener for Radio165763 that forwards a stream's status to the screen and records URIs
 * whose status page failed.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Receives the server status of a live stream for Radio165763's track info.
 */
final class MetadataCallback
    implements LoadListener
{

    MetadataCallback(Radio165763 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Forwards the status together with the item this callback was created for.
     */
    public final void onLoaded(LoadResult result)
    {
        // This is also reached with LoadResult.empty() after a failure, because MetadataTask calls
        // onLoaded after onError.
        radio.postTrackInfo(item, result);
    }

    public final void onError(String url, int code)
    {
        // Only codes -1 and -3 keep the failing URI in lastBad7Html, so it is not looked up
        // again; every other code is ignored.
        switch(code)
        {
        default:
            return;

        case -3:
        case -1:
            // This runs before onLoaded for the same failure, so the URI is recorded by the time
            // the empty result is posted.
            radio.lastBad7Html = url;
            break;
        }
    }

    final Radio165763 radio;
    final AudioItem item;
}
