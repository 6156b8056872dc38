/*
 * Fills Radio165757's track-info fields and shows dialog 2, after removing dialog 3 and clearing
 * the pending item. Title and description always come from the AudioItem. Artist, album and year
 * come from trackInfo, or become empty strings when it is null. The shoutcast field is always
 * emptied, and metadataTask is cleared just before the dialog opens.
 */
package com.calteto.bladi.nouvelle.version;

final class TrackInfoCallback165757
  implements InfoCallback
{
  final Radio165757 radio;
  final AudioItem item;

  TrackInfoCallback165757(Radio165757 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.radio.removeDialog(3);
    this.radio.pendingItem = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    if (trackInfo != null)
    {
      this.radio.trackInfoArtist = trackInfo.getArtist();
      this.radio.trackInfoAlbum = trackInfo.getAlbum();
      this.radio.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.metadataTask = null;
    this.radio.showDialog(2);
  }
}
