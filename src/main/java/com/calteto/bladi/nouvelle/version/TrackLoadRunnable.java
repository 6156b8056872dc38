package com.calteto.bladi.nouvelle.version;

final class TrackLoadRunnable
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
        Radio165762.applyTrackInfo(radio, item, callback);
        Radio165762.prepareInfoDialog(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio165762.startTrackInfoLoad(radio, item.getUrl());
    }

    final Radio165762 radio;
    final TrackMetadata callback;

    TrackLoadRunnable(Radio165762 radio165762, AudioItem audioitem, TrackMetadata trackmetadata)
    {
        radio = radio165762;
        item = audioitem;
        callback = trackmetadata;
    }
}
