package com.calteto.bladi.nouvelle.version;

/**
 * Reads the AudioService position, shows it on the seek bar if there is one and as elapsed text,
 * and reposts radio.timeUpdater after 1000 ms only while the service plays. It posts on the seek
 * bar when present, otherwise on timeCurrentView.
 */
final class ProgressUpdateRunnable implements java.lang.Runnable {
    final Radio165759 radio;
    
    ProgressUpdateRunnable(Radio165759 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService == null) {
            return;
        }

        // With a seek bar
        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormatter.format(position));
            } else {
                // A position of -1 still goes to the seek bar unchanged, while the text shows
                // 0:00.
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }
            
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
            }
            return;
        }

        // No seek bar
        
        int pos = radio.audioService.getPosition();
        if (pos != -1) {
            radio.setTimeText(TimeFormatter.format(pos));
        } else {
            radio.setTimeText("0:00");
        }
        
        if (radio.audioService.isPlaying()) {
            // This path needs timeCurrentView to be non-null to post.
            radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
        }
    }
}
