/*
 * Turns playback broadcasts from the audio service into updates on the Radio165759 screen. State
 * changes switch the play and pause buttons, the clock and the title; position changes move the
 * seek bar and time text; now-playing text changes set the title; errors show the service's
 * message. Every branch acts only while the activity's playlist is the one the service holds, and
 * the activity registers this receiver in onStart for these five actions.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receive status messages from AudioService.
 */
public class Radio165759$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch updates; it is set once in the constructor.
     */
    final Radio165759 radio;

    public Radio165759$AudioServiceReceiver(Radio165759 activity) {
        super();
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // ignore broadcasts unless this activity's playlist is the one being played
        if (radio.isPlayingPlaylist()) {
            if ("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.STATE");
                intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 0);

                // valueOf throws IllegalArgumentException for a name that matches no PlaybackState
                // constant, and NullPointerException when the STATE extra is missing.
                PlaybackState playbackState = PlaybackState.valueOf(stateName);
                switch (playbackState) {
                    case Preparing:
                        // Preparing: shows the service's now-playing text and the pause button,
                        // and resets the seek bar and clock so the new track starts from 0:00.
                        if (radio.audioService != null) {
                            String trackName = radio.audioService.getNowPlayingText();
                            radio.setTrackTitle(trackName);
                        }

                        radio.updatePlayPauseButtons(true);

                        radio.showTimeIndicator();

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }

                        // initially show time at 0 seconds
                        radio.setTimeText("0:00");
                        break;

                    case Stopped:
                        // Stopped: clears progress and shows play. The title is blanked unless it
                        // already reads the no_track text, so that text stays once shown.
                        radio.resetProgress();

                        radio.updatePlayPauseButtons(false);
                        radio.showTimeIndicator();

                        if (radio.statusText != null &&
                                !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // Playing: updateNowPlaying sets the clock from the service's position and
                        // schedules the next tick. showTimeIndicator then stops any blinking left
                        // over from a pause.
                        radio.updateNowPlaying();

                        radio.updatePlayPauseButtons(true);

                        radio.showTimeIndicator();
                        break;

                    case Paused:
                        // Paused: shows play and starts the blink ticker on the clock. The next
                        // Preparing, Stopped or Playing state stops it again through
                        // showTimeIndicator.
                        radio.updatePlayPauseButtons(false);

                        radio.pauseTimeIndicator();
                        break;

                    default:
                        break;
                }

                // update list items
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                // The rows are redrawn after any state change, including states that match no case
                // above.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            else if ("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED".equals(action)) {
                // update progress indicator and time box, if visible
                if (radio.seekBar != null) {
                    // Both branches show the position as text through setTimeText, which looks up
                    // the clock itself. Only a seek bar that has already been looked up also
                    // moves.
                    int position = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);

                    radio.seekBar.setProgress(position);
                    String timeText = TimeFormatter.format(position);
                    radio.setTimeText(timeText);

                } else {
                    int pos = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
                    String timeText = TimeFormatter.format(pos);
                    radio.setTimeText(timeText);
                }
            }

            else if ("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackName = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.NOW_PLAYING_TEXT");

                // show unnamed track as "no track"
                if (trackName == null || trackName.length() == 0) {
                    trackName = radio.getString(R.string.no_track);
                } else {
                    // A non-empty text is still blanked while the service is stopped and the title
                    // shown is not the no_track text, matching the Stopped case above. For
                    // example, text "Song" arriving after a stop leaves an empty title.
                    if (radio.audioService != null &&
                            radio.audioService.getState() == PlaybackState.Stopped &&
                            radio.statusText != null &&
                            !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        trackName = "";
                    }
                }

                radio.setTrackTitle(trackName);
            }

            else if (!"com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED".equals(action) &&
                    "com.calteto.bladi.nouvelle.version.broadcast.ERROR".equals(action)) {
                // show the error message from the service
                String message = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE");
                // TRACK_CHANGED broadcasts take none of the branches. An ERROR without a message
                // leaves the title unchanged.
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
