package com.calteto.bladi.nouvelle.version;

final class TrackLoadRunnableCopy
    implements Runnable
{

    final AudioItem item;

    /**
     * Swaps dialog 3 for dialog 2 filled from the given metadata, scrolled to the top.
     */
    public final void run()
    {
        radio.removeDialog(3);
        radio.fillTrackInfo(item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio165763 radio;
    final LoadResult result;

    TrackLoadRunnableCopy(Radio165763 radio, AudioItem item, LoadResult result)
    {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }
}
