/*
 * Refreshes the playback position on a Radio165762 screen once a second. With a seek bar it sets
 * the bar and the time text; without one, only the text. It reposts progressUpdater only while
 * isPlaying() is true, so the loop stops by itself.
 */
package com.calteto.bladi.nouvelle.version;

final class ProgressUpdateRunnable2
    implements Runnable
{

    ProgressUpdateRunnable2(Radio165762 radio165762)
    {
        radio = radio165762;
    }

    public final void run()
    {
        // When no audio service is bound, nothing is updated or reposted.
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int j = radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text shows 0:00 instead of
                // a formatted time.
                if(j != -1)
                {
                    radio.seekBar.setProgress(j);
                    radio.setTimeText(TimeFormatter.format(j));
                } else
                {
                    radio.seekBar.setProgress(j);
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else
            {
                int i = radio.audioService.getPosition();
                if(i != -1)
                    radio.setTimeText(TimeFormatter.format(i));
                else
                    radio.setTimeText("0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
            }
    }

    final Radio165762 radio;
}
