/*
 * Binds the activity to its playback service and, on connection, brings the two playlists into
 * line. onServiceConnected stores the service and the connected flag on the shared Radio165761
 * instance and refreshes the now-playing display. It then either adopts the service's non-empty
 * playlist or hands the activity's own list to the service. A deferred first-track start runs
 * last, once both sides hold the same list. onServiceDisconnected only clears the flag and leaves
 * the audioService reference in place.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    
    /**
     * Activity whose audioService, serviceConnected and playlist fields this connection writes.
     */
    final Radio165761 radio;
    
    AudioServiceConnection2(Radio165761 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceConnected = true;
        Radio165761.showsElapsedTime();
        this.radio.updateNowPlayingUi();
        if(this.radio.audioService != null) {
            // Only a paused service that is playing this playlist triggers startBlinking.
            if(this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() ==
                    PlaybackState.Paused) {
                Radio165761.startBlinking(this.radio);
            }
            
            if(this.radio.playlist != null && this.radio.audioService != null) {
                Playlist audioPlaylist = this.radio.audioService.getPlaylist();
                // A null or empty service playlist goes to the else branch, so a freshly started
                // service receives the activity's list.
                if(audioPlaylist != null && audioPlaylist.size() != 0) {
                    if(this.radio.playlist.differsFrom(audioPlaylist)) {
                        // The service's list wins here, and the adapter is pointed at the same
                        // object so the visible rows match what the service holds.
                        this.radio.playlist = audioPlaylist;
                        // refresh and setPlaybackMode follow every playlist switch, so the service
                        // never keeps a mode from the old list.
                        this.radio.audioService.refresh();
                        this.radio.audioService.setPlaybackMode(Radio165761.usesAudioCache());
                        Radio165761.usesAudioCache();
                        PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                } else {
                    // setPlaylist comes before refresh and setPlaybackMode so that both act on the
                    // list just assigned.
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refresh();
                    this.radio.audioService.setPlaybackMode(Radio165761.usesAudioCache());
                }
                
                Radio165761.usesAudioCache();
                // When refreshPending is set, playFirstTrack and clearRefreshPending run once the
                // playlists are in sync.
                if(this.radio.refreshPending) {
                    Radio165761.playFirstTrack(this.radio);
                    Radio165761.clearRefreshPending(this.radio);
                }
            }
            
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceConnected = false;
    }
}
