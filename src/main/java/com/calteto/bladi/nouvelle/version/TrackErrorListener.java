package com.calteto.bladi.nouvelle.version;

final class TrackErrorListener
    implements LoadListener
{

    TrackErrorListener(Radio165762 radio165762, AudioItem audioitem)
    {
        radio = radio165762;
        item = audioitem;
    }

    /**
     * Forwards the metadata together with the item this listener was created for.
     */
    public final void onLoaded(LoadResult trackmetadata)
    {
        radio.showTrackInfo(item, trackmetadata);
    }

    public final void onError(String s, int i)
    {
        // Only codes -1 and -3 keep the failing string in lastBadHtml; every other code is
        // ignored.
        switch(i)
        {
        default:
            return;

        case -3: 
        case -1: 
            radio.lastBadHtml = s;
            break;
        }
    }

    final Radio165762 radio;
    final AudioItem item;
}
