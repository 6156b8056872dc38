/*
 * Turns audio service broadcasts into updates of the activity's now-playing controls: the play and
 * pause buttons, seek bar, elapsed-time label, title and list rows. It holds the activity it was
 * built with and acts only while that activity's playlist is the one the service is playing, so
 * broadcasts about another playlist leave the screen alone. Each action is told apart by its exact
 * name and reads its data from intent extras. State changes go through the activity's static
 * helpers such as showPlayPause, startTimer and stopTimer.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio165764$AudioServiceReceiver
                                   extends BroadcastReceiver {
      /**
       * Set once by the constructor. The activity registers this receiver in onStart and
       * unregisters it in onStop, so broadcasts are handled only between those calls.
       */
      final Radio165764 activity;
  
      public Radio165764$AudioServiceReceiver(Radio165764 activity) {
          this.activity = activity;
      }
      
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once per broadcast; when false, every action, errors included, is dropped.
        boolean playingPlaylist = activity.isPlayingPlaylist();
        if (playingPlaylist) {
            if ("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED".equals(action)) {
                String stateName =
                    intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.STATE");
              intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 0);
              // The extra must hold the name of a PlaybackState constant; valueOf throws on null
              // or on any other text.
              PlaybackState state = PlaybackState.valueOf(stateName);
              switch (state) {
                // A new track is loading: show its title, show the pause button, stop the blinking
                // timer and rewind the seek bar and time label to zero.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    Radio165764.showPlayPause(activity, true);
                    Radio165764.stopTimer(activity);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    Radio165764.showTime(activity, "0:00");
                    break;
              
                case Stopped:
                  Radio165764.resetPosition(activity);
                  Radio165764.showPlayPause(activity, false);
                  Radio165764.stopTimer(activity);
                  // The title is cleared only when it isn't already the no_track placeholder, so
                  // that placeholder survives a stop.
                  if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                      activity.setTrackTitle("");
                  }
                break;

                case Playing:
                    Radio165764.shouldResetTitle();
                    Radio165764.hasControls();
                    activity.refreshNowPlaying();
                    Radio165764.showPlayPause(activity, true);
                    Radio165764.stopTimer(activity);
                    break;

                // Paused shows the play button and starts the ticker that blinks the time label;
                // Preparing, Stopped and Playing stop it again through stopTimer.
                case Paused:
                  Radio165764.showPlayPause(activity, false);
                  Radio165764.startTimer(activity);
                break;

              default:
                  break;
              }
              
              // Refresh list view
              BaseAdapter adapter =
                  (BaseAdapter)activity.getListAdapter();
              // Rows are redrawn after every state change so the list reflects the new playback
              // state.
              if (adapter != null) {
                  adapter.notifyDataSetChanged();
              }
          }
          else if ("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED".equals(action)) {
              // Update controller seek bar and time display
              int audioPos = -1;
              // Without a seek bar only the time label changes. audioPos falls back to 0 when the
              // SEEK_POSITION extra is missing, which shows as 0:00.
              if (activity.seekBar != null) {
                  audioPos = intent.getIntExtra(
                      "com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
                  activity.seekBar.setProgress(audioPos);
                  Radio165764.showTime(activity,
                      Radio165764.formatTime(audioPos));
              }
              else {
                  Radio165764.hasControls();
                  audioPos = intent.getIntExtra(
                      "com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
                  Radio165764.showTime(activity,
                      Radio165764.formatTime(audioPos));
              }
          }
          else if ("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                                    action)) {
              Radio165764.showsNowPlayingText();
              String text = intent.getStringExtra(
                  "com.calteto.bladi.nouvelle.version.extra.NOW_PLAYING_TEXT");
              // Empty or null text becomes the no_track placeholder. Non-empty text is replaced by
              // an empty title when the service is stopped and the title isn't the placeholder;
              // for example a stopped service, title "Listening to A" and new text "B" give an
              // empty title.
              if (text == null || text.length() == 0) {
                  text = activity.getString(R.string.no_track);
              }
              else if (activity.audioService != null && 
                  activity.audioService.getState() == PlaybackState.Stopped) {
                  if (activity.statusText != null && 
                      !activity.statusText.equals(activity.getString(R.string.no_track))) {
                      text = "";
                  }
              }
              activity.setTrackTitle(text);
          }
          else if ("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED".equals(action)) {
              // Nothing to do
          }
          else if ("com.calteto.bladi.nouvelle.version.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra(
                "com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE");
            // Only a present message replaces the title; a missing extra leaves the current title
            // in place.
            if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
          }
        }
      }
  }
