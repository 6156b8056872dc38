/*
 * Reacts to the playlist manager's broadcasts about loading, expanding, saving and errors,
 * installing each finished playlist in the activity and handing it to the audio service. A loaded
 * or expanded playlist is taken from Radio165764_PlaylistManager's static current playlist, not
 * from the intent, then given repeat OFF and the activity's play order, synced with the service
 * and bound to the list adapter. A playlist missing from the cache triggers expandPlaylist, whose
 * result returns here as PLAYLIST_EXPANDED. The expanded branch and an ERROR_EXPANDING status end
 * by hiding the refresh progress indicator.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165764$PlaylistManagerReceiver
                                   extends BroadcastReceiver {
      /**
       * Set once by the constructor; the activity registers this receiver in onStart and drops it
       * in onStop.
       */
      final Radio165764 activity;
  
      public Radio165764$PlaylistManagerReceiver(Radio165764 activity) {
          this.activity = activity;
      }
  
      @Override
      public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();

          // -----------------------------------------------------------------
          // PLAYLIST_LOADED
          // -----------------------------------------------------------------
          if ("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the previous one. It is true when the service has no playlist or was playing
            // the old one; in that case the new playlist is pushed to the service below.
            boolean resetPlaylist =
                (activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                         activity.audioService.getPlaylist().isSameAs(activity.playlist)));

            RepeatMode repeatMode = Radio165764.getDefaultRepeatMode();
            // Also read before the swap, so the previous playlist's play order, or else the
            // service's, or else SEQUENTIAL, carries over to the new playlist.
            PlayOrder shuffleMode = activity.getShuffleMode();

            // Cache loaded
            Playlist newPlaylist =
                Radio165764_PlaylistManager.getCurrentPlaylist();
            // With no current playlist in the manager nothing is applied, and unlike the expanded
            // branch the progress indicator is left as it is.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;

                // Playlist retrieved from the cache
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
              
                // Syncing comes first so the new playlist takes over the service's current track
                // and playback state before the list adapter is pointed at it.
                Radio165764.syncServicePlaylist(activity, activity.playlist);
              
                Radio165764.attachListAdapter(activity, activity.getListView());
              
                // Sends the loaded playlist back through the manager with the repeat mode and play
                // order just applied.
                activity.savePlaylist();
              
                if (resetPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Radio165764.shouldResetTitle();
                Radio165764.hasControls();
                activity.refreshNowPlaying();
                // Starts the timer while the service is paused on this playlist.
                if (activity.audioService != null && 
                    activity.isPlayingPlaylist() && 
                    activity.audioService.getState() == PlaybackState.Paused) {
                    Radio165764.startTimer(activity);
                }
                Radio165764.hasCacheControls();
            }
          }
          
          // -----------------------------------------------------------------
          // PLAYLIST_NOT_LOADED
          // -----------------------------------------------------------------
          else if ("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
              // Playlist not in cache, expand it
              activity.expandPlaylist();
          }
          // -----------------------------------------------------------------
          // PLAYLIST_EXPANDED
          // -----------------------------------------------------------------
          else if ("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
          // Same check as for PLAYLIST_LOADED, again taken before the activity's playlist changes.
          boolean resetPlaylist =
              (activity.audioService != null &&
                      (activity.audioService.getPlaylist() == null ||
                       activity.audioService.getPlaylist().isSameAs(activity.playlist)));
              
            RepeatMode repeatMode = Radio165764.getDefaultRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
          
            Playlist newPlaylist =
                Radio165764_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                  activity.playlist = newPlaylist;

                  // Playlist expanded
                  activity.playlist.setRepeatMode(repeatMode);
                  activity.playlist.setPlayOrder(shuffleMode);
              
                // Unlike the loaded branch, this neither saves the playlist nor refreshes the
                // now-playing controls; expandPlaylist already asks the manager to save after
                // expanding.
                Radio165764.syncServicePlaylist(activity, activity.playlist);
                
                Radio165764.attachListAdapter(activity, activity.getListView());
              
                if (resetPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Radio165764.hasCacheControls();
            }
            // Runs whether or not a playlist came back, ending the progress that expandPlaylist
            // started.
            activity.hideProgress();            
          }
          
          // -----------------------------------------------------------------
          // PLAYLIST_SAVED
          // -----------------------------------------------------------------
          else if ("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do
          }
          
          // -----------------------------------------------------------------
          // ERROR
          // -----------------------------------------------------------------
          else if ("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName =
                intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // The STATUS extra must name a PlaylistStatus constant or valueOf throws; of all
                // statuses only ERROR_EXPANDING has an effect here.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideProgress();
                    break;
                
                  default:
                      break;
                }
            }
          }
        }
  }
