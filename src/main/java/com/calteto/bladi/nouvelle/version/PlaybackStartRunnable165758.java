package com.calteto.bladi.nouvelle.version;

/**
 * Applies the loaded metadata, shows dialog 2, then starts loading further info for the item's id.
 */
final class PlaybackStartRunnable165758
  implements Runnable
{
  final Radio165758 radio;
  final AudioItem item;
  final TrackMetadata metadata;

  PlaybackStartRunnable165758(Radio165758 radio, AudioItem item, TrackMetadata metadata)
  {
    this.radio = radio;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Radio165758.applyTrackMetadata(this.radio, this.item, this.metadata);
    Radio165758.prepareTrackInfo(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Radio165758.loadTrackInfo(this.radio, this.item.getId());
  }
}
