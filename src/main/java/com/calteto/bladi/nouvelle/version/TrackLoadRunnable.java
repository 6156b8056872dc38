/*
 * Holds an item and its LoadResult so that a later run() can pass both to setTrackInfo and open
 * the track-info dialog.
 */
package com.calteto.bladi.nouvelle.version;

final class TrackLoadRunnable
    implements Runnable
{

    final AudioItem item;

    /**
     * Swaps dialog 3 for dialog 2 filled from the given metadata.
     */
    public final void run()
    {
        radio.removeDialog(3);
        radio.setTrackInfo(item, result);
        // The scroll offset is reset after setTrackInfo, so the dialog opens at the top whatever
        // that call left.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio165762 radio;
    final LoadResult result;

    TrackLoadRunnable(Radio165762 radio, AudioItem item, LoadResult result)
    {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }
}
