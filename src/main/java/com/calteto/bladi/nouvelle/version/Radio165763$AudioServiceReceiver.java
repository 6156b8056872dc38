/*
 * Mirrors playback service broadcasts onto the radio activity's controls, and ignores every action
 * unless the service is playing the activity's own playlist. A state change updates the title,
 * buttons, ticker and seek bar, then redraws the list. A position change moves the seek bar and
 * time. A now-playing text change sets the title, and an error sets its message as the title. It
 * works through the activity's package-visible fields and methods, which the activity also uses.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio165763$AudioServiceReceiver extends BroadcastReceiver {
    final Radio165763 radio;

    public Radio165763$AudioServiceReceiver(Radio165763 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.radio.isPlayingThisPlaylist()) {
            BaseAdapter adapter;
            String text;
            String errorMessage;
            if ("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED".equals(action)) {
                String statusString = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.STATE");
                intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact enum name: a null extra throws NullPointerException and
                // an unknown name throws IllegalArgumentException.
                PlaybackState state = PlaybackState.valueOf(statusString);
                switch (state) {
                    // Preparing shows the service's now-playing text and the pause button, and
                    // sets the seek bar and time to zero.
                    case Preparing:
                        if (this.radio.audioService != null) {
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        }
                        this.radio.updatePlayButtons(true);
                        this.radio.stopTicker();
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setCurrentTime("0:00");
                        break;
                    case Playing:
                        this.radio.updateDisplay();
                        this.radio.updatePlayButtons(true);
                        this.radio.stopTicker();
                        break;
                    // Paused is the only state that starts the ticker.
                    case Paused:
                        this.radio.updatePlayButtons(false);
                        this.radio.startTicker();
                        break;
                    case Stopped:
                        this.radio.resetProgress();
                        this.radio.updatePlayButtons(false);
                        this.radio.stopTicker();
                        // Stopped blanks the title unless it already shows no_track; either way
                        // control then leaves the switch.
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                            break;
                        }
                    default:
                        break;
                }
                // The list is redrawn after every state change, whatever the state.
                adapter = (BaseAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the time text is still updated from the same extra.
                if (this.radio.seekBar != null) {
                    int position2 = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(position2);
                    this.radio.setCurrentTime(TimeFormatter.format(position2));
                } else {
                    this.radio.setCurrentTime(TimeFormatter.format(intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0)));
                }

            } else if ("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                text = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows no_track. Non-empty text is blanked when the service is
                // stopped and the title holds something other than no_track. For example, a late
                // "Tune" arriving after stop, over an old title, leaves the title empty.
                if (text != null && text.length() != 0) {
                    if (this.radio.audioService != null && this.radio.audioService.getState() == PlaybackState.Stopped
                            && this.radio.statusText != null
                            && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = this.radio.getString(R.string.no_track);
                }
                this.radio.setTrackTitle(text);
            } else if ("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED".equals(action)) {


            } else if ("com.calteto.bladi.nouvelle.version.broadcast.ERROR".equals(action)) {

                errorMessage = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE");
                // A missing message leaves the title unchanged.
                if (errorMessage != null) {
                    this.radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
