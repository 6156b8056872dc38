/*
 * Shows or hides Radio165757's current-time view on each run, reading blinkVisible as the phase
 * and then flipping it, so repeated runs alternate; a null view changes nothing.
 */
package com.calteto.bladi.nouvelle.version;

import android.view.View;

final class BlinkRunnable165757
  implements Runnable
{
  final Radio165757 radio;

  BlinkRunnable165757(Radio165757 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (this.radio.currentTimeView != null)
    {
      if (this.radio.blinkVisible)
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      else
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);
      this.radio.blinkVisible = !this.radio.blinkVisible;
    }
  }
}
