/*
 * Implements InfoCallback for Radio165763. Once the tag lookup ends, it closes the loading dialog
 * and opens the track info dialog, filled from the item and the tags.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Receives the tags of a file or asset for Radio165763's track info.
 */
final class LoadCallback
    implements InfoCallback
{

    LoadCallback(Radio165763 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Closes dialog 3 and fills the info fields before showDialog(2). A null info leaves artist,
     * album and year empty.
     */
    public final void onTrackInfo(TrackInfo info)
    {
        radio.removeDialog(3);
        // trackInfoItem is cleared, as on the error path in ErrorPostRunnable.
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        if(info != null)
        {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            // When info comes from LoadTask.readTags, none of these tags is null, because a
            // missing one is an empty string.
            radio.trackInfoYear = info.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // The finished lookup is dropped before the info dialog opens.
        radio.loadTask = null;
        radio.showDialog(2);
    }

    final Radio165763 radio;
    final AudioItem item;
}
