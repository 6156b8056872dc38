/*
 * Runnable that carries one item and its load result to Radio165757. run switches the screen from
 * progress dialog 3 to track info dialog 2 in a fixed order.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Closes dialog 3, fills the track info fields from the item and the station statistics, then
 * shows dialog 2 scrolled to the top.
 */
final class ShowMetadataRunnable165757
  implements Runnable
{
  final Radio165757 radio;
  final AudioItem item;
  final LoadResult result;

  ShowMetadataRunnable165757(Radio165757 radio, AudioItem item, LoadResult result)
  {
    this.radio = radio;
    this.item = item;
    this.result = result;
  }

  @Override
  public final void run()
  {
    // The spinner is removed before the fields are filled and dialog 2 opens.
    this.radio.removeDialog(3);
    this.radio.setTrackInfo(this.item, this.result);
    // Resetting the offset before showDialog makes the new track open at the top, not at the
    // previous track's scroll position.
    this.radio.trackInfoScrollY = 0;
    // showingTrackInfo is already true when dialog 2 is created.
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
