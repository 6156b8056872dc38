/*
 * Clears Radio165758's showingTrackInfo when the dialog this listens to is cancelled, so the
 * activity stops treating track info as shown.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class CancelDismissListener165758
  implements DialogInterface.OnCancelListener
{
  final Radio165758 radio;

  CancelDismissListener165758(Radio165758 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
