/*
 * When the dialog is cancelled, cancels a running track-info loader with interruption allowed,
 * forgets the loader and the item being fetched, and removes dialog 3; with no loader it does
 * nothing.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class CancelTaskListener165758
  implements DialogInterface.OnCancelListener
{
  final Radio165758 radio;

  CancelTaskListener165758(Radio165758 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.trackInfoLoader != null)
    {
      this.radio.trackInfoLoader.cancel(true);
      this.radio.trackInfoLoader = null;
      this.radio.gettingTrackItem = null;
      this.radio.removeDialog(3);
    }
  }
}
