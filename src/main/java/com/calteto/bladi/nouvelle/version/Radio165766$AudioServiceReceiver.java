/*
 * Turns playback broadcasts into updates of the radio screen's buttons, title, time text, seek bar
 * and list. onStart registers it for the state, position, now-playing text, track-change and error
 * actions, and onStop unregisters it. Each action is ignored unless isPlayingPlaylist holds, so
 * events about another playlist leave this screen alone. Every change goes through the
 * package-visible fields and methods of the activity passed in.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio165766$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The screen this receiver reads and updates, fixed at construction.
     */
    final Radio165766 activity;

    public Radio165766$AudioServiceReceiver(Radio165766 audioService)
    {
        activity = audioService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();

        // Broadcasts about a playlist other than this screen's are dropped here, so the buttons
        // and title follow only this screen's playlist.
        if (activity.isPlayingPlaylist()) {
            if ("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED".equals(action)) {

                // The STATE extra must name a PlaybackState constant: valueOf throws
                // IllegalArgumentException for unknown text and NullPointerException when the
                // extra is missing.
                String state = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.STATE");
                intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 0);

                switch (PlaybackState.valueOf(state)) {

                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayButtons(false);
                    // resetProgress has just resolved timeCurrentView through setTimeText, and
                    // stopProgress needs that view before it will stop the ticker and make the
                    // time visible again.
                    activity.stopProgress();
                    // The title is cleared only when it shows something other than the no-track
                    // text, so that message stays on screen.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;

                // Preparing zeroes the seek bar and time and shows the pause button before any
                // position arrives.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService
                                .getNowPlayingText());
                    }
                    activity.updatePlayButtons(true);
                    activity.stopProgress();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;

                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayButtons(true);
                    activity.stopProgress();
                    break;

                case Paused:
                    activity.updatePlayButtons(false);
                    // Paused is the one state that starts the ticker; stopProgress in the other
                    // three states stops it.
                    activity.startProgress();
                    break;

                default:
                    break;
                }

                // Rows are redrawn after every state change; the adapter must be a BaseAdapter for
                // this cast to succeed.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0 and shows 0:00. The time text is
                    // updated even when no seek bar has been found.
                    int position = intent.getIntExtra(
                            "com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    activity.setTimeText(TimeFormatter
                            .format(intent.getIntExtra(
                                    "com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0)));
                }
            } else if ("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent
                        .getStringExtra("com.calteto.bladi.nouvelle.version.extra.NOW_PLAYING_TEXT");

                // Empty or missing text falls back to the no-track string. With the service
                // stopped and the title showing anything but that string, the title is blanked
                // instead, as the Stopped branch above does.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity
                                .getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED"
                    .equals(action)
                    && "com.calteto.bladi.nouvelle.version.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch; TRACK_CHANGED matches no branch and is ignored.
                // A missing message leaves the title as it was.
                String message = intent
                        .getStringExtra("com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE");

                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
