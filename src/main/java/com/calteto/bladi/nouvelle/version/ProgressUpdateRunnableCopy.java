/*
 * Refreshes the position on a Radio165763 screen once a second. It reads getPosition() from the
 * audio service and writes it to the seek bar, if there is one, and through setCurrentTime to the
 * text. It reposts progressRunnable while isPlaying() holds. A null audio service ends the loop
 * with no repost.
 */
package com.calteto.bladi.nouvelle.version;

final class ProgressUpdateRunnableCopy
    implements Runnable
{

    ProgressUpdateRunnableCopy(Radio165763 radio165763)
    {
        radio = radio165763;
    }

    public final void run()
    {
        if(radio.audioService != null)
            if(radio.seekBar != null)
            {
                int j = radio.audioService.getPosition();
                // A -1 position goes to setProgress unchanged, while the text falls back to 0:00.
                if(j != -1)
                {
                    radio.seekBar.setProgress(j);
                    radio.setCurrentTime(TimeFormatter.format(j));
                } else
                {
                    radio.seekBar.setProgress(j);
                    radio.setCurrentTime("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
            } else
            {
                // Without a seek bar only the time text is updated, and the repost goes through
                // timeCurrent.
                int i = radio.audioService.getPosition();
                if(i != -1)
                    radio.setCurrentTime(TimeFormatter.format(i));
                else
                    radio.setCurrentTime("0:00");
                // While playing in this branch, timeCurrent must be non-null, or postDelayed
                // throws a NullPointerException.
                if(radio.audioService.isPlaying())
                    radio.timeCurrent.postDelayed(radio.progressRunnable, 1000L);
            }
    }

    final Radio165763 radio;
}
