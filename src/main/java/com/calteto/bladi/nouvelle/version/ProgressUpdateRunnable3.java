/*
 * Shows the player's position on the radio and reposts itself every second while playing, so
 * updates stop once playback does. With a seek bar, both the bar and the time text move; without
 * one, only the time text changes.
 */
package com.calteto.bladi.nouvelle.version;

final class ProgressUpdateRunnable3 implements Runnable {

    ProgressUpdateRunnable3(Radio165765 radio) {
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
                    Radio165765.showTime(radio, Radio165765.formatPosition(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio165765.showTime(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // The next tick is posted through the seek bar one second later; a player that
                    // is not playing gets no repost.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // This branch posts its next tick through currentTimeView, so that view must be
                // set here.
                Radio165765.timeDisplayEnabled();
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    Radio165765.showTime(radio, Radio165765.formatPosition(position));
                } else {
                    Radio165765.showTime(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }

    final Radio165765 radio;
}
