/*
 * Relays audio service broadcasts to the radio activity, but only while the activity's playlist is
 * the one the service holds; otherwise every broadcast is dropped. A state change updates the
 * title, play and pause buttons, time-text blinking and seek bar, then redraws the list. A
 * position change moves the seek bar and time text. Now-playing text and error messages become the
 * track title. The receiver reads and writes only members of the activity passed to its
 * constructor.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio165758$AudioServiceReceiver extends BroadcastReceiver {
	final Radio165758 activity;

	public Radio165758$AudioServiceReceiver(Radio165758 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (this.activity.isPlayingThisPlaylist()) {
			if ("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.STATE");
				intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException when the STATE extra names no
				// PlaybackState constant, and NullPointerException when the extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (this.activity.audioService != null) {
						String trackTitle = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(trackTitle);
					}
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					this.activity.setTimeText("0:00");
					break;
				case Stopped:
					this.activity.resetSeekBar();
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopBlinking();
					// Clears the title on stop unless it already shows the no-track text, so that
					// placeholder survives a stop.
					if (this.activity.statusText != null &&
						!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						this.activity.setTrackTitle("");
					}
					break;
				case Playing:
					this.activity.updateNowPlaying();
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopBlinking();
					break;
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					this.activity.startBlinking();
					break;
				default:
					break;
				} 
				// Redraws every row after any state change so row indicators follow the service;
				// the cast assumes the list adapter is a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar and the time text take the same position value; with no seek bar,
				// only the text is updated.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					String positionText = TimeFormatter.format(seekPosition);
					this.activity.setTimeText(positionText);
				} else {
					int seekPosition = intent.getIntExtra("com.calteto.bladi.nouvelle.version.extra.SEEK_POSITION", 0);
					String positionText = TimeFormatter.format(seekPosition);
					this.activity.setTimeText(positionText);
				}
			} else if ("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String broadcastText = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.NOW_PLAYING_TEXT");
				// An empty or missing text falls back to the no-track string; a non-empty text is
				// blanked when the service is stopped and the title is not the placeholder,
				// matching the Stopped case above.
				if (broadcastText == null || broadcastText.length() == 0) {
					broadcastText = this.activity.getString(R.string.no_track);
				} else {
					if (this.activity.audioService != null &&
						this.activity.audioService.getState() == PlaybackState.Stopped &&
						this.activity.statusText != null &&
						!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						broadcastText = "";
					}
				}
				this.activity.setTrackTitle(broadcastText);
			} else if ("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes.
			} else if ("com.calteto.bladi.nouvelle.version.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE");
				// A missing message leaves the current title in place.
				if (errorMessage != null) {
					this.activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
