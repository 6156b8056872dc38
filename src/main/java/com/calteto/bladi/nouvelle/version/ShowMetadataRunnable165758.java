/*
 * Runnable that, on run, closes Radio165758's progress dialog 3 and passes the item and its
 * metadata to setTrackInfo. It then resets the track info scroll offset to 0 and opens dialog 2.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Applies the loaded metadata, then shows dialog 2.
 */
final class ShowMetadataRunnable165758
  implements Runnable
{
  final Radio165758 radio;
  final AudioItem item;
  final LoadResult metadata;

  ShowMetadataRunnable165758(Radio165758 radio, AudioItem item, LoadResult metadata)
  {
    this.radio = radio;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.setTrackInfo(this.item, this.metadata);
    // A zero offset makes each newly shown track open at the top.
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
