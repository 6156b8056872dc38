/*
 * Turns the audio service's playback broadcasts into updates of the activity's controls: the time
 * label, seek bar, play and pause buttons, blink ticker and track title. Every broadcast is
 * ignored unless the activity's playlist is the one the service holds, so playback started from
 * another screen never changes this list. A state change is handled per PlaybackState and then
 * redraws the list adapter. Position, now-playing text and error broadcasts each touch only their
 * own widgets. The receiver reads and writes the activity's package-visible fields directly, and
 * looks up views the activity has not cached yet.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio165760$AudioServiceReceiver extends BroadcastReceiver {
    final Radio165760 activity;

    public Radio165760$AudioServiceReceiver(Radio165760 radio165760) {
        this.activity = radio165760;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is also false while the service is unbound, so broadcasts that arrive
        // before the connection exists are dropped.
        if (!this.activity.isPlayingPlaylist()) {
            return;
        }
        if ("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.STATE");
            intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 0);
            // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
            // constant, and NullPointerException when the STATE extra is missing; neither is
            // caught in this method.
            switch (PlaybackState.valueOf(state)) {
                case Stopped: {
                    // Only the Stopped case looks the seek bar up when it is not cached yet;
                    // Preparing and the position handler reset it only if it is already cached.
                    if (this.activity.seekBar == null) {
                        SeekBar seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        this.activity.seekBar = seekBar;
                    }
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setTimeText("0:00");
                    this.activity.updatePlayButtons(false);
                    if (this.activity.blinkTicker != null && this.activity.timeText != null) {
                        this.activity.blinkTicker.stop();
                        this.activity.timeText.setVisibility(View.VISIBLE);
                    }
                    // The title is cleared only when one is set and it is not the no-track text,
                    // so a no-track message stays visible after the stop.
                    if (this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track))) break;
                    this.activity.setTrackTitle("");
                    break;
                }
                case Paused: {
                    this.activity.updatePlayButtons(false);
                    if (this.activity.blinkTicker == null) break;
                    // Paused starts blinkTicker. Stopped, Preparing and Playing each stop it
                    // and make the time visible again.
                    this.activity.blinkTicker.start();
                    break;
                }
                case Preparing: {
                    // While preparing, the title comes straight from the service, and the time and
                    // seek bar go back to zero because the new track has no position yet.
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    this.activity.updatePlayButtons(true);
                    if (this.activity.blinkTicker != null && this.activity.timeText != null) {
                        this.activity.blinkTicker.stop();
                        this.activity.timeText.setVisibility(View.VISIBLE);
                    }
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setTimeText("0:00");
                    break;
                }
                case Playing: {
                    // refreshNowPlaying also posts the position updater when the service reports
                    // it is playing and the time label exists.
                    this.activity.refreshNowPlaying();
                    this.activity.updatePlayButtons(true);
                    if (this.activity.blinkTicker == null || this.activity.timeText == null) break;
                    this.activity.blinkTicker.stop();
                    this.activity.timeText.setVisibility(View.VISIBLE);
                }
            }
            // Runs after every STATE_CHANGED, including states with no case above, so list rows
            // redraw with the new state.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED".equals(action)) {
            // Both branches format the same SEEK_POSITION extra, which defaults to 0, through
            // TimeFormatter; only the seek bar update depends on the view being cached.
            if (this.activity.seekBar != null) {
                int pos = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(pos);
                this.activity.setTimeText(TimeFormatter.format(pos));
            } else {
                int pos = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
                this.activity.setTimeText(TimeFormatter.format(pos));
            }
        } else if ("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.NOW_PLAYING_TEXT");
            // A missing or empty text shows the no-track string. If the service is already stopped
            // and a real title is on screen, the text becomes empty, so a stopped player shows no
            // track name.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = this.activity.getString(R.string.no_track);
            } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                nowPlayingText = "";
            }
            this.activity.setTrackTitle(nowPlayingText);
        } else if ("com.calteto.bladi.nouvelle.version.broadcast.ERROR".equals(action)) {
            String msg = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE");
            // A broadcast without a message leaves the current title unchanged.
            if (msg != null) {
                this.activity.setTrackTitle(msg);
            }
        }
    }
}
