/*
 * Self-reposting runnable that refreshes Radio165764's seek bar and time label once a second from
 * the position reported by audioService.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Radio165764's timeTick, first posted by refreshNowPlaying.
 */
final class TimeTick implements Runnable {

    TimeTick(Radio165764 radio) {
        this.radio = radio;
    }

    /**
     * Updates the seek bar and time label from the player position. It reposts itself every
     * second only while playing, so a pause or stop ends the loop.
     */
    public final void run() {
        // Without a bound audioService nothing is updated and nothing is reposted, so the loop
        // stays stopped until something posts timeTick again.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 means no position: the bar still receives -1 while the label
                // shows 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio165764.showTime(radio, Radio165764.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio165764.showTime(radio, "0:00");
                }

                // The repost check comes after the update, so the last position is still drawn
                // once playback has stopped.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.timeTick, 1000L);
                }
            } else {
                // Without a seek bar only the label is updated, and the next run is posted on it.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    Radio165764.showTime(radio, Radio165764.formatTime(position));
                } else {
                    Radio165764.showTime(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.timeTick, 1000L);
                }
            }
        }
    }

    final Radio165764 radio;
}
