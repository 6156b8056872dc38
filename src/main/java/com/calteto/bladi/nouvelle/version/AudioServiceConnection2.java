package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    
    final Radio165761 radio;
    
    AudioServiceConnection2(Radio165761 radio) {
        this.radio = radio;
    }
    
    /**
     * On bind, keeps the service instance and syncs playlists. A non-empty service playlist that
     * differs replaces the activity's; an empty or missing one is replaced by the activity's.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceConnected = true;
        Radio165761.access$3800();
        this.radio.updateNowPlayingUi();
        if(this.radio.audioService != null) {
            // Only a paused service that is playing this playlist triggers access$6700.
            if(this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() ==
                    PlaybackState.Paused) {
                Radio165761.access$6700(this.radio);
            }
            
            if(this.radio.playlist != null && this.radio.audioService != null) {
                Playlist audioPlaylist = this.radio.audioService.getPlaylist();
                if(audioPlaylist != null && audioPlaylist.size() != 0) {
                    if(this.radio.playlist.isDifferent(audioPlaylist)) {
                        this.radio.playlist = audioPlaylist;
                        // reset and setMode follow every playlist switch, so the service never
                        // keeps a mode from the old list.
                        this.radio.audioService.reset();
                        this.radio.audioService.setMode(Radio165761.access$4600());
                        Radio165761.access$4600();
                        PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                } else {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.reset();
                    this.radio.audioService.setMode(Radio165761.access$4600());
                }
                
                Radio165761.access$4600();
                // When refreshPending is set, access$7300 and access$7400 run once the playlists
                // are in sync.
                if(this.radio.refreshPending) {
                    Radio165761.access$7300(this.radio);
                    Radio165761.access$7400(this.radio);
                }
            }
            
        }
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceConnected = false;
    }
}
