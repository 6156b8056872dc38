/*
 * Applies playback broadcasts from the audio service to the activity's title, time text, seek bar,
 * controls and list, but only while the service is playing the activity's own playlist. The
 * intent's action picks the branch. State changes reset or update the controls and the blinking
 * time. Position changes move the seek bar and time text, now-playing changes set the title, and
 * errors show their message as the title. It reads and writes the activity's package-visible
 * fields directly, and those that can be null are checked before use.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles playback state change notifications from the audio player service.
 */
public class Radio165757$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields every branch updates; set once in the constructor.
     */
    final Radio165757 activity;

    public Radio165757$AudioServiceReceiver(final Radio165757 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive while the service is on another playlist, or is not bound, are
        // dropped entirely, errors included.
        if (activity.isPlayingPlaylist()) {
            if ("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED".equals(action)) {
                String value = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.STATE");
                int playerType = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 0);

                // valueOf throws on a null or unrecognised state string, so the STATE extra must
                // name a PlaybackState constant.
                switch (PlaybackState.valueOf(value)) {
                // A new track is starting: take the service's now-playing text, show the pause
                // button, stop any blinking and put the seek bar and time back to zero.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updateControls(true);
                    activity.stopBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;

                // Stopping zeroes the position and shows the play button; the title is blanked
                // unless it already holds the no-track string, which is left in place.
                case Stopped:
                    activity.resetPosition();
                    activity.updateControls(false);
                    activity.stopBlinking();
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");	// clear now playing text
                    }
                    break;

                // updatePlaybackUi also schedules the position updater while the service reports
                // it is playing.
                case Playing:
                    activity.updatePlaybackUi();
                    activity.updateControls(true);
                    activity.stopBlinking();
                    break;

                // Paused playback shows the play button and makes the time text blink until
                // another state stops it.
                case Paused:
                    activity.updateControls(false);
                    activity.startBlinking();
                    break;

                default:
                    break;
                }
                // The cast assumes the list adapter is a BaseAdapter; redrawing lets each row
                // reflect the new playback state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();   // update list to show status indicator
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the same position for the time text; only the seek bar
                // update depends on the bar having been looked up.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String msg = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string; non-empty text is blanked
                // while the service is stopped, unless the title currently shows the no-track
                // string.
                if (msg == null || msg.length() == 0) {
                    msg = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    if (activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            msg = "";
                        }
                    }
                }
                activity.setTrackTitle(msg);
            } else if (!"com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED".equals(action)
                    && "com.calteto.bladi.nouvelle.version.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    activity.setTrackTitle(errorMsg);
                }
            }
        }
    }

}
