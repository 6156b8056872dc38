/*
 * Refreshes Radio165758's position display from the audio service and reposts itself every 1000 ms
 * while playback continues. It drives the seek bar when one exists and otherwise only the
 * current-time text. A position of -1 shows 0:00. The loop ends by itself once the service reports
 * not playing, and nothing happens while the service is null.
 */
package com.calteto.bladi.nouvelle.version;

final class ProgressRunnable165758
  implements Runnable
{
  final Radio165758 radio;

  ProgressRunnable165758(Radio165758 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    if (this.radio.audioService != null)
    {
      if (this.radio.seekBar != null)
      {
        int position = this.radio.audioService.getPosition();
        if (position != -1)
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setTimeText(TimeFormatter.format(position));
        }
        else
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setTimeText("0:00");
        }
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
      }
      else
      {
        int position = this.radio.audioService.getPosition();
        if (position != -1)
          this.radio.setTimeText(TimeFormatter.format(position));
        else
          this.radio.setTimeText("0:00");
        if (this.radio.audioService.isPlaying())
          this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000L);
      }
    }
  }
}
