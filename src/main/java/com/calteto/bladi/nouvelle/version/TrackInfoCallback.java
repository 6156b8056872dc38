/*
 * Takes the fetched metadata for one item. It closes dialog 3, fills the screen's trackInfo fields
 * from the item and the info, and then shows dialog 2.
 */
package com.calteto.bladi.nouvelle.version;

final class TrackInfoCallback
    implements InfoCallback
{

    TrackInfoCallback(Radio165762 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo info)
    {
        radio.removeDialog(3);
        radio.gettingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year as empty strings, not null.
        if(info != null)
        {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Each new result opens at the top. The loader is cleared, so a later cancel finds nothing
        // to stop.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }

    final Radio165762 radio;
    final AudioItem item;
}
