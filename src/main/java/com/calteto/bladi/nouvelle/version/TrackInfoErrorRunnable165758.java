/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, leaving the
 * loader and track-info fields unchanged.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.Toast;

final class TrackInfoErrorRunnable165758
  implements Runnable
{
  final Radio165758 radio;

  TrackInfoErrorRunnable165758(Radio165758 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
