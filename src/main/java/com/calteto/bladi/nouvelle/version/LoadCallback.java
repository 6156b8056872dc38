package com.calteto.bladi.nouvelle.version;

/**
 * Receives the tags of a file or asset for Radio165763's track info.
 */
final class LoadCallback
    implements InfoCallback
{

    LoadCallback(Radio165763 radio165763, AudioItem audioitem)
    {
        radio = radio165763;
        item = audioitem;
    }

    /**
     * Closes dialog 3 and fills the info fields before showDialog(2). A null info leaves artist,
     * album and year empty.
     */
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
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
        radio.loadTask = null;
        radio.showDialog(2);
    }

    final Radio165763 radio;
    final AudioItem item;
}
