package com.calteto.bladi.nouvelle.version;

final class TrackLoadRunnableCopy
    implements Runnable
{

    final AudioItem item;

    /**
     * Swaps dialog 3 for dialog 2 filled from the given metadata, then starts loading info for the
     * item's URL.
     */
    public final void run()
    {
        radio.removeDialog(3);
        Radio165763.applyTrackInfo(radio, item, callback);
        Radio165763.prepareInfoDialog(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio165763.startTrackInfoLoad(radio, item.getUrl());
    }

    final Radio165763 radio;
    final TrackMetadata callback;

    TrackLoadRunnableCopy(Radio165763 radio165763, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        radio = radio165763;
        item = audioitem;
        callback = trackmetadata;
    }
}
