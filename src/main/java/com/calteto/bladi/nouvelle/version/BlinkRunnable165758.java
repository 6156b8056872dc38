package com.calteto.bladi.nouvelle.version;

import android.view.View;

/**
 * Makes the current-time view blink by swapping its visibility on each run.
 */
final class BlinkRunnable165758
  implements Runnable
{
  final Radio165758 radio;

  BlinkRunnable165758(Radio165758 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (this.radio.timeCurrentView != null)
    {
      // blinkVisible acts as the blink state here: when true the view is shown, and then the flag
      // flips.
      if (this.radio.blinkVisible)
        this.radio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
      this.radio.blinkVisible = !this.radio.blinkVisible;
    }
  }
}
