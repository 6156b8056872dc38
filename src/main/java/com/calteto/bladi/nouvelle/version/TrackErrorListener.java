/*
 * Load callback for one AudioItem. A successful load passes the result to showTrackInfo; an error
 * with code -3 or -1 only records its url in lastBadHtml.
 */
package com.calteto.bladi.nouvelle.version;

final class TrackErrorListener
    implements LoadListener
{

    TrackErrorListener(Radio165762 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    public final void onLoaded(LoadResult result)
    {
        radio.showTrackInfo(item, result);
    }

    public final void onError(String url, int code)
    {
        switch(code)
        {
        // Any other error code is ignored and leaves lastBadHtml unchanged.
        default:
            return;

        case -3: 
        case -1: 
            radio.lastBadHtml = url;
            break;
        }
    }

    final Radio165762 radio;
    final AudioItem item;
}
