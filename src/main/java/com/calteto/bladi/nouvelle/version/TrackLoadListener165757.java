/*
 * Passes a loaded result to showItemMetadata together with the item this listener was built for.
 * On error codes -1 and -3 it stores the source string in lastHtml and ignores other codes.
 */
package com.calteto.bladi.nouvelle.version;

final class TrackLoadListener165757
  implements LoadListener
{
  final Radio165757 radio;
  final AudioItem item;

  TrackLoadListener165757(Radio165757 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onError(String source, int code)
  {
    switch (code)
    {
    case -3:
    case -1:
      this.radio.lastHtml = source;
      break;
    default:
      break;
    }
  }

  @Override
  public final void onLoaded(LoadResult metadata)
  {
    this.radio.showItemMetadata(this.item, metadata);
  }
}
