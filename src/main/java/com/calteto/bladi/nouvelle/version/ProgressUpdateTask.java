/*
 * Refreshes the playback position display from the audio service and, while playback continues,
 * posts positionUpdater again one second later. With a seek bar it moves the bar and updates the
 * time text; without one it updates only the time text. Nothing happens when no service is set.
 */
package com.calteto.bladi.nouvelle.version;

final class ProgressUpdateTask implements Runnable {
    
    final Radio165761 radio;
    
    ProgressUpdateTask(Radio165761 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void run() {
        if(this.radio.audioService != null) {
            if(this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time, while the bar still
                // receives the raw value.
                if(position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio165761.setTime(this.radio, Radio165761.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio165761.setTime(this.radio, "0:00");
                }
                
                if(this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                Radio165761.showsElapsedTime();
                int position = this.radio.audioService.getPosition();
                if(position != -1) {
                    Radio165761.setTime(this.radio, Radio165761.formatTime(position));
                } else {
                    Radio165761.setTime(this.radio, "0:00");
                }
                
                // This branch posts on timeCurrentView, so that view must exist whenever seekBar
                // is null. Reposting stops once isPlaying turns false.
                if(this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
        
    }
}
