/*
 * Shows the player's position on the radio through setTimeText and reposts itself every second
 * while playing, so updates stop once playback does. With a seek bar, the bar moves too; without
 * one, only the text changes.
 */
package com.calteto.bladi.nouvelle.version;

final class ProgressUpdateRunnableB implements Runnable {

    ProgressUpdateRunnableB(Radio165766 radio) {
        this.radio = radio;
    }

    public final void run() {
        // Without a bound player nothing is shown and nothing is reposted, which ends the ticker.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows 0:00 as its text, while the bar still receives -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }

                // The next tick is posted through the seek bar one second later; a player that is
                // not playing gets no repost.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // This branch posts its next tick through timeCurrentView, so that view must be
                // set here.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }

    final Radio165766 radio;
}
