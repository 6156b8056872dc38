/*
 * Scrolls the given view back to the vertical offset saved in Radio165757's trackInfoScrollY, with
 * the horizontal offset kept at 0.
 */
package com.calteto.bladi.nouvelle.version;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
  implements Runnable
{
  final Radio165757 radio;
  final ScrollView scrollView;

  ScrollToPositionRunnable(Radio165757 radio, ScrollView scrollView)
  {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
