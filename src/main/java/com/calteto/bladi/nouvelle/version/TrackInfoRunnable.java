/*
 * Shows the track-info dialog for one item without fetched metadata. Only the title and
 * description come from the item; artist, album, year and shoutcast are blank.
 */
package com.calteto.bladi.nouvelle.version;

final class TrackInfoRunnable
    implements Runnable
{

    TrackInfoRunnable(Radio165762 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    public final void run()
    {
        // Dialog 3, the pending item and the loader are all cleared before dialog 2 opens, so no
        // fetch is still tracked.
        radio.removeDialog(3);
        radio.gettingTrackInfoItem = null;
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio165762 radio;
    final AudioItem item;
}
