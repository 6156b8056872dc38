package com.calteto.bladi.nouvelle.version;

/**
 * Shows dialog 2 with only the item's title and description; the looked-up fields stay empty.
 */
final class ShowTrackInfoRunnable165757
  implements Runnable
{
  final Radio165757 radio;
  final AudioItem item;

  ShowTrackInfoRunnable165757(Radio165757 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.pendingItem = null;
    // The task is cleared here before the fields are filled, not after the scroll reset as in the
    // callback path.
    this.radio.metadataTask = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
