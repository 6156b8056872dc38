/*
 * Clears Radio165757's showingTrackInfo when any button of the dialog this listens to is clicked,
 * whichever button it was.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class ClickDismissListener165757
  implements DialogInterface.OnClickListener
{
  final Radio165757 radio;

  ClickDismissListener165757(Radio165757 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
