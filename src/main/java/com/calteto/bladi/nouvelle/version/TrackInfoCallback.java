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
    public final void onInfoLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio165762.clearLoadingState(radio);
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
        radio.trackInfoDetails = item.getDetails();
        Radio165762.prepareInfoDialog(radio);
        radio.showingTrackInfo = true;
        Radio165762.refreshTrackInfoView(radio);
        radio.showDialog(2);
    }

    final Radio165762 radio;
    final AudioItem item;
}
