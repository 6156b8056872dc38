package com.calteto.bladi.nouvelle.version;

final class TrackInfoCallback
    implements InfoCallback
{

    TrackInfoCallback(Radio165762 radio165762, AudioItem audioitem)
    {
        radio = radio165762;
        item = audioitem;
    }

    /**
     * Closes dialog 3 and fills the info fields before the view refresh and showDialog(2).
     */
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.gettingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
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
        radio.trackInfoLoader = null;
        radio.showDialog(2);
    }

    final Radio165762 radio;
    final AudioItem item;
}
