/*
 * Clears Radio165758's showingTrackInfo when any button of the dialog this listens to is clicked,
 * whichever button it was.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class ClickDismissListener165758
  implements DialogInterface.OnClickListener
{
  final Radio165758 radio;

  ClickDismissListener165758(Radio165758 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
