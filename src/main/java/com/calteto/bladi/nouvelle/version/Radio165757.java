/*
 * A list activity that shows a radio playlist, binds to the audio player service and drives
 * playback by sending that service intents. The playlist is either loaded or expanded through the
 * playlist manager service, whose broadcasts the playlist receiver handles, or built directly from
 * resource arrays. Playback state, position and now-playing text come back as broadcasts from the
 * audio service and update the controls, seek bar and title. The player binding and all three
 * receivers are registered in onStart and released in onStop. Package-visible fields such as
 * playlist, audioService, seekBar and statusText are shared with the receiver classes, which read
 * and write them directly.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio165757 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Ids for the managed dialogs, shown with showDialog and switched on in onCreateDialog and
	 * onPrepareDialog.
	 */
	private final static int DIALOG_REFRESH = 0;
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_LOAD_TRACK = 3;

	private static boolean autoExpand = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Playlist shown in the list; it can be null until the manager's load or expansion finishes,
	 * and the playlist receiver replaces it when one does.
	 */
	Playlist playlist;
	private PlayerType playbackSource = PlayerType.STREAM;
	int themeId = -1;

	boolean cacheServiceBound;
	/**
	 * Set when the activity hands over a non-configuration instance and cleared again on every
	 * pause.
	 */
	private boolean retainingConfig;
	/**
	 * True when the track resources describe an expandable playlist; it decides whether onStop
	 * saves and onRestart reloads, and it survives recreation through the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * Remembers a requested refresh spinner while the refresh menu item does not exist yet;
	 * onCreateOptionsMenu applies it once the item is found.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; restored from the saved state on
	 * recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Layout of the track info dialog, kept from onCreateDialog so onPrepareDialog can fill it on
	 * each show.
	 */
	private View trackInfoView;
	/**
	 * Whether the track info dialog is showing; onPrepareDialog fills the dialog only while it is
	 * set.
	 */
	boolean showingTrackInfo;
	boolean blinkVisible = false;
	/**
	 * Created with the activity, so runnables posted to it run on the thread that built the
	 * activity, the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Compared with a stream URI by isNewHtml to decide whether metadata must be fetched; saved
	 * and restored across recreation.
	 */
	volatile String lastHtml;
	/**
	 * Item whose track info is loading; cleared when the result is shown or the load fails, and
	 * stored in the saved state so a recreated activity can resume the load.
	 */
	AudioItem pendingItem;

	/**
	 * Texts for the track info dialog, kept in fields so onSaveInstanceState can carry them across
	 * recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, captured only while the dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * Refresh menu item; null while the menu has not been built or has no refresh item, which
	 * makes showRefreshProgress defer the spinner.
	 */
	private MenuItem refreshItem;
	/**
	 * Last text given to setTrackTitle, even when no view was found; the service receiver compares
	 * it with the no-track string.
	 */
	String statusText;
	// display of the current playing time
	TextView currentTimeView;
	/**
	 * Cached title view; null means not yet looked up, and updatePlaybackUi takes the title from
	 * the service only in that case.
	 */
	private TextView trackTitleView;
	/**
	 * List scroll state held from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to get playlist indices; as a private field that no method assigns,
	 * it stays 0.
	 */
	private int listOffset;
	private ImageView backgroundImage;
	// playback controls
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Bound player service; null until the player connection supplies it, and reset to null in
	 * onDestroy.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	// seekbar on playback controls
	SeekBar seekBar;

	/**
	 * bindRequested marks a bind already asked for, so onStart and playTrack do not bind twice;
	 * onStop unbinds when either flag is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Single toast reused by showToast, created on first use.
	 */
	private Toast statusToast = null;

	/**
	 * Switches for the context menu actions; onCreateContextMenu adds an item only for enabled
	 * ones and onContextItemSelected checks them again.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false the options menu drops its share item instead of attaching a share provider.
	 */
	private boolean shareActionEnabled = false;

	/**
	 * Display rotation captured at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;

	private ServiceConnection playerConnection = new PlayerConnection165757(this);
	private ServiceConnection playlistConnection = new ServiceCacheConnection165757(this);

	private Radio165757$AudioServiceReceiver audioServiceReceiver;
	private Radio165757$SetRingtoneReceiver ringtoneReceiver;
	private Radio165757$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cache sync task, cancelled and dropped in onStop.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * When set, the next updateList that has a playlist and a bound service may start track 0;
	 * onCreate clears it.
	 */
	boolean refreshPending;
	/**
	 * Running track info load; cleared when its result is shown and cancelled in onDestroy.
	 */
	LoadTask metadataTask;
	CacheStore cacheStore;
	/**
	 * Drives the blinking time text while paused; startBlinking and stopBlinking start and stop
	 * it.
	 */
	PeriodicTicker blinkTicker = new PeriodicTicker(new BlinkRunnable165757(this));

	/**
	 * Posted one second ahead by updatePlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new ProgressRunnable165757(this); // runs on UI thread

	/**
	 * Builds the share text for an item. For example, title "Song", artist "A", no album and year
	 * "2000" gives "Song (A, 2000)", and a web link then gets " " plus its URI. With no title the
	 * URI alone is used, or "" when there is no URI. A non-empty text is passed through the
	 * listening_to format; an empty one is returned as it is.
	 */
	private String describeItem(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				// The title is non-empty on this path, so a web link's URI always follows a space
				// after the title or bracketed details.
				if (item.isWebLink()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the position is
	 * valid, the item is not a live stream and, for ringtones only, the device has a phone; only
	 * then does it start the ringtone service with the item, playlist folder and type. Each failed
	 * check shows a long toast instead.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getPlayerType().isStream()) {
						// getRingtoneTypeName throws for a type other than ringtone, notification
						// or alarm, here and in the storage branch below.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the playlist manager's load action for the JSON playlist file, passing maxAge in
	 * milliseconds; onCreate passes 0 or one day, onRestart one day. The playlist receiver handles
	 * the loaded and not-loaded broadcasts.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.action.LOAD", null,
				this, Radio165757_PlaylistManager.class);
		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", "Radio165757_playlist.json");
		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist,
	 * then scrolls back to the row and pixel offset that savePosition stored. A pending refresh
	 * starts track 0 when the service is idle, or stopped on a different playlist, and is cleared
	 * only when both playlist and service exist.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio165757));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Defaults of 0 and 0 put the list at its top when no position was saved.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (refreshPending && playlist != null && audioService != null) {
				boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
				// && binds tighter than ||, so an idle service always starts track 0 while a
				// stopped one does so only for another playlist.
				if (audioService.isIdle() || audioService.isStopped() && !isServicePlaylist) {
					playTrack(0);
				}
				refreshPending = false;
			}
		}
	}

	/**
	 * Clears the task and pending item first, so a later save no longer stores the item for
	 * resuming, then posts the display to the UI thread's handler.
	 */
	void showItemMetadata(AudioItem item, LoadResult result) {
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new ShowMetadataRunnable165757(this, item, result));
		}
	}

	// fills the track info fields from the item and the station statistics, if any
	void setTrackInfo(AudioItem item, LoadResult result) {
		// LoadResult.empty() is compared by identity, so only that shared instance counts as
		// having no station data.
		if (result != null && result != LoadResult.empty()) {
			String separator = System.getProperty("line.separator");
			// With a song title the dialog title becomes the item title, a blank line, then the
			// song title, for example "Station", blank line, "Song".
			if (result.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(result.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(separator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
				.append(separator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())))
				.append(separator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())))
				.append(separator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those rows for every
		// item shown this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the order to the shown playlist and to the service's playlist, which may be a
	 * different object, then stores the order's name under PLAYLIST_MODE in a named preferences
	 * file. The toast is shown only for a non-empty message.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
		}
		SharedPreferences preferences = getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode on the service itself and on the shown playlist, stores its name under
	 * REPEAT_MODE in the same preferences file, and toasts a non-empty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Shows pause in place of play only when playing is true and the service is playing this
	 * activity's playlist; each button is looked up on first use and then cached.
	 */
	void updateControls(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is set, the URI is non-empty and the file at the cache's
	 * path for that URI exists.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null URL never counts as new; any other URL that differs from lastHtml does, including
	 * when lastHtml is null.
	 */
	boolean isNewHtml(String url) {
		return url != null && !url.equals(lastHtml);
	}

	/**
	 * Selects the index, then, when the adapter has an item there and the service is bound, hands
	 * the playlist to the service and starts its play action with the index. If the player is not
	 * bound yet, it binds with the same intent; otherwise it refreshes the playback UI at once.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The adapter must already be set, since its item at this position is read without a null
		// check on the adapter.
		if ((AudioItem)getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			service.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", position);
			startService(service);
			// Dropping the cached title view makes updatePlaybackUi take the title from the
			// service again.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	// hands the new playlist to the audio service, keeping the current track if it is still in the list
	void transferPlaybackState(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) { // have started playback previously
				Playlist.reset();
				// When the service playlist already matches the shown one, no index search is done
				// and only the state is copied.
				if (!oldPlaylist.matches(playlist)) {
					// A service playlist unrelated to the new one is left in place: the method
					// returns before repointing the service.
					if (!oldPlaylist.isSameAs(newPlaylist)) {
						return;
					}
					// Example: the service was on index 3, but its item there no longer equals the
					// service's current item; the item is then looked up in the new list by
					// equality, then by URI, and a -1 result leaves the new list's index as it
					// was.
					int index = oldPlaylist.getCurrentIndex();
					// see if the current track is still the same
					if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						// not the same; see if we can find the right index
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's state is copied even when no matching index was found.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Reuses one toast, changing its text, rather than creating a new toast per message; null or
	 * empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display label; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Looks the view up on first use. stopBlinking depends on this having run, since it
	 * does nothing while currentTimeView is null.
	 */
	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * statusText is stored even when the view can't be found, so the saved state and the
	 * receiver's checks still see the latest title.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Used for the paused state; stopBlinking ends it.
	 */
	void startBlinking() {
		if (blinkTicker != null) {
			blinkTicker.start();
		}
	}

	/**
	 * Looks the seek bar up if needed and zeroes both bar and time text; the setTimeText call also
	 * caches the time view that stopBlinking needs.
	 */
	void resetPosition() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Leaves the time visible. Nothing is shown until setTimeText or resetPosition has found the
	 * time view.
	 */
	void stopBlinking() {
		if (blinkTicker != null && currentTimeView != null) {
			blinkTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a fresh playlist from the asset path and makes it the manager's current playlist,
	 * then starts the expand action with the resource array ids, the JSON file name and the
	 * save-after-expanding flag. The spinner stays until the receiver's expanded or error branch
	 * hides it. If the builder returns null, a toast is shown and the list is redrawn with the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio165757_PlaylistManager.class);
		// Unlike onCreate, no resource arrays go to the builder here; they travel to the manager
		// in the intent instead.
		Playlist newPlaylist = new PlaylistExpander(this)
			.setPath("Radio165757/radio_playlist_584245_554039_165757")
			.setExpandPolicy(ExpandPolicy.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
		.build();
		if (newPlaylist != null) {
			Radio165757_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio165757_track_files);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio165757_track_titles);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio165757_track_descriptions);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio165757_track_types);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME",
					"Radio165757_playlist.json");
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * The order comes from the shown playlist when there is one, else from the bound service, else
	 * SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and its pixel offset under listIndex and listTop, which
	 * updateList reads back, plus the playlist's playback state name and current index; with no
	 * child views the offset is 0.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a playlist is shown and the two playlists are the same;
	 * most receiver updates and the prev and next buttons depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * A missing telephony service counts as having a phone, so only an explicit PHONE_TYPE_NONE
	 * blocks ringtones.
	 */
	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track string, and appends a web link
	 * item's URI; without a service track it describes the playlist's current item. An empty
	 * result falls back to listening_to with the theme name. Example: now playing "News" on a link
	 * item gives listening_to("News"), a space and the URI.
	 */
	private Intent createShareIntent() {
		String status = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				status = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isWebLink()) {
				if (status.length() > 0) {
					status = status + " ";
				}
				status = status + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			status = describeItem(playlist.getCurrentItem());
		}
		String text = status.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId))
				: status;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Puts a spinner on the refresh item if it exists; otherwise sets progressPending so
	 * onCreateOptionsMenu applies the spinner once the item is found.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Always clears progressPending, so a deferred spinner is not shown after the work has ended.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Acts only while the service is playing this playlist. The title is taken from the service
	 * only when the title view has not been cached. The time shows the service position, or 0:00
	 * for -1 or when there is no track. While playing, the position updater is scheduled one
	 * second later, and the controls follow the service's playing flag.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					// Posting on the time view runs the updater on the UI thread; the view was
					// just cached by setTimeText.
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updateControls(audioService.isPlaying());
		}
	}

	/**
	 * Makes the shown playlist the manager's current playlist before starting the save action with
	 * the JSON file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.action.SAVE", null,
				this, Radio165757_PlaylistManager.class);
		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", "Radio165757_playlist.json");
		Radio165757_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons. Play, pause and stop need the bound service and send its
	 * actions as intents. Prev and next go to the service only when it plays this playlist;
	 * otherwise they move the shown playlist's selection and redraw the rows. The shuffle and
	 * repeat boxes step through their modes and toast the new one.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play first hands the shown playlist to the service, so pressing it switches
					// the service to this list; with no playlist the index sent is 0.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					service.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex(): 0);
					service.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
					startService(service);
				}
			}

			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}

			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}

			else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					// isPlayingPlaylist has already confirmed the service is bound.
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}

			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}

			else if (id == R.id.indicator_shuffle_box) {
				// Toggles between shuffle and sequential, based on the current order from getPlaylistMode.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}

			else if (id == R.id.indicator_repeat_box) {
				// Repeat steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a null playlist
				// counts as OFF, so the first press sets ONE_TRACK.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * The menu item id carries the row position and the group id selects the action; groups 1 to 4
	 * and 6 match the items onCreateContextMenu adds. Position -1 and unknown groups go to the
	 * superclass, while every handled group returns true even when its guard skipped the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// Share describes the selected item, falling back to listening_to with the theme
				// name when the item gives no text.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String status = describeItem(selectedItem);
							if (status.length() == 0) {
								status = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, status);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// A bound cache service deletes the file directly; otherwise a delete
						// intent carrying the URI is sent to the cache service.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(selectedItem.getUri());
						} else {
							Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			case 11:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					// Only downloadable items that are not live streams are fetched; the intent
					// branch sends the same flag as the third download argument, true here and
					// false in the next case, as its AUTOPLAY extra.
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getPlayerType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getPlayerType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback here.
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;

			case 14:
				playTrack(position);
				break;

			case 15:
				playTrack(position);
				break;

			case 16:
				// Pause and stop act only on the service's current item of this same playlist;
				// other rows are ignored.
				if (audioService != null && playlist != null &&	playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case 17:
				if (audioService != null && playlist != null &&	playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			case 18:
				// Rewinds the row: for the service's current item it resets the service position
				// and the cached progress; for any other item only the cached progress, and only
				// when the cache service is bound. The rows are redrawn when something changed.
				if (audioService != null && playlist != null) {
					boolean updated = false;
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}
						updated = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							updated = true;
						}
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 6:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// The item is kept for onPrepareDialog, which starts its metadata load
						// when the loading dialog is shown.
						pendingItem = selectedItem;
						showDialog(DIALOG_LOAD_TRACK);
					}
				}
				break;

			default:
				result = super.onContextItemSelected(item);
				return result;
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// defer inflating the music controls if the layout includes the stub
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {	//  not null if a layout includes it, null otherwise 
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				// Recolours the title inside the inflated controls; a parse failure keeps the
				// layout's colour.
				TextView robotoText = (TextView)inflated.findViewById(R.id.track_title);
				if (robotoText != null) {
					try {
						robotoText.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// not much we can do
					}
				}
			}
		}

		// Wires the play, pause and stop buttons to onClick.
		if (playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if(stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// -1 marks the theme as not chosen yet.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();

		registerForContextMenu(listView);

		// get handle to ImageView used to display background image
		backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio165757_background_image);
		}
		View blackOverlay = findViewById(R.id.background_frosting);
		if (blackOverlay != null) {
			blackOverlay.setBackgroundColor(0x7F333333);
		}
		// recover after state change, e.g. rotate device
		boolean trackInfoActive;
		// Restores the track info texts, status title and refresh flags; a pending item counts as
		// active track info, so the maxAge check below treats it like an open dialog.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoActive = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoActive = false;
		}
		// A recreated activity never starts track 0 on its own.
		refreshPending = false;

		// load the saved playlist or build it from resources unless the playlist manager is already busy
		if (!Radio165757_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio165757_track_types, R.array.Radio165757_track_files);
			if (playlistExpandable) {
				needRefreshAction = true; // need to show refresh button
				// Any track info state, shown or still loading, asks for maxAge 0; otherwise
				// 86400000 ms, which is 24 hours.
				long maxAge = !showingTrackInfo && !trackInfoActive ? 86400000L : 0L;
				loadPlaylist(maxAge);
			} else {
				// A non-expandable playlist is built directly from the resource arrays and shown
				// at once, without the manager.
				playlist = new PlaylistExpander(this)
					.setPath("Radio165757/radio_playlist_584245_554039_165757")
					.setResources(this, 
								  R.array.Radio165757_track_files,
								  R.array.Radio165757_track_titles,
								  R.array.Radio165757_track_descriptions,
								  R.array.Radio165757_track_types)
					.setExpandPolicy(ExpandPolicy.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
				.build();
				updateList(listView);
			}
		} else { // Loading or expanding
			// A recreated instance keeps the flags restored from the bundle; only a new one
			// recomputes them.
			if (savedInstanceState == null) { // new instance
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio165757_track_types, R.array.Radio165757_track_files);
				needRefreshAction = playlistExpandable; // need to show refresh button
			}
			// While the manager is expanding, the spinner is requested and appears once the menu
			// exists.
			if (Radio165757_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The lifecycle helper receives the content layout; it is also called from the back,
		// pause, resume, start, stop, restart and destroy callbacks.
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		AppUtils.init(this);

		// remember the current display rotation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Items are added with the row position as id, not the playlist index, and
	 * onContextItemSelected adds listOffset again. Track info is offered only for a non-null item,
	 * and ringtone also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhone()) {
				menu.add(1, info.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, ContextMenu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Builds each managed dialog once; contents that change per show are filled in
	 * onPrepareDialog, which is why the track info layout is kept in trackInfoView.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_REFRESH:
			dialog = DialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,	new ClickDismissListener165757(this))
				.setOnCancelListener(new CancelDismissListener165757(this))
			.create();
			break;

		case DIALOG_LOAD_TRACK:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener165757(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Attaches a share provider with the current share intent when enabled, otherwise removes the
	 * share item. The refresh item is kept only when needRefreshAction is set, and a deferred
	 * spinner is applied now that the item exists. Otherwise refreshItem is cleared, so
	 * showRefreshProgress keeps deferring.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater backwardsCompatibleInflater = getSupportMenuInflater();
		backwardsCompatibleInflater.inflate(R.menu.radio_list_options_menu, menu);

		// fill in the share provider
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		backwardsCompatibleInflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata load, drops the pending item and the service reference, and clears the
	 * background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Adds listOffset and plays only non-negative indices.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position before expanding, so the updateList run by the receiver
	 * can restore it. The shuffle items leave handled false, so the action bar helper and
	 * superclass also see them. Repeat items count as handled only with a playlist, and going to
	 * the current track only shows a toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// Unhandled items go to the action bar helper and then to the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The scroll position is saved on each pause so updateList can restore it later.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}

	/**
	 * For the track info dialog, fills title, artist, album, year, station and description from
	 * the trackInfo fields, hiding each heading, line and text group whose value is empty. For the
	 * loading dialog, starts a metadata load for pendingItem, or posts an error runnable when
	 * there is none.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// A null or empty title shows the no-title string instead.
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						titleText.setText(getString(R.string.track_has_no_title));
					} else {
						titleText.setText(trackInfoTitle);
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View stationHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View stationLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView stationText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (stationHeading != null) {
						stationHeading.setVisibility(View.VISIBLE);
					}
					if (stationLine != null) {
						stationLine.setVisibility(View.VISIBLE);
					}
					if (stationText != null) {
						stationText.setText(trackInfoShoutcast);
						stationText.setVisibility(View.VISIBLE);
					}
				} else {
					if (stationHeading != null) {
						stationHeading.setVisibility(View.GONE);
					}
					if (stationLine != null) {
						stationLine.setVisibility(View.GONE);
					}
					if (stationText != null) {
						stationText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll is applied after the view's current layout
							// pass.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_LOAD_TRACK) {
			if (pendingItem != null) {
				AudioItem item = pendingItem;
				// Streams fetch metadata only for a URI that differs from lastHtml; otherwise an
				// empty result is shown at once without a task.
				if (item.getPlayerType().isStream()) {
					boolean newUrl = isNewHtml(item.getUri());
					if (newUrl) {
						pendingItem = item;
						TrackLoadListener165757 trackLoadListener = new TrackLoadListener165757(this, item);
						MetadataTask metadataTask = new MetadataTask(trackLoadListener);
						this.metadataTask = metadataTask;
						metadataTask.execute(item.getUri());
					} else {
						showItemMetadata(item, LoadResult.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback165757 callback = new TrackInfoCallback165757(this, item);
					// Assets are opened under the playlist folder, for example folder "a" and URI
					// "b.mp3" give "a/b.mp3"; an empty or null folder uses the URI as it is.
					final boolean local = item.isAsset();
					if (local) {
						AssetLoadTask task = new AssetLoadTask(callback);
						this.metadataTask = task;
						try {
							String fullpath = item.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							String assetPath = fullpath;
							if (assetFolder != null && !"".equals(assetFolder)) {
								assetPath = assetFolder + '/' + fullpath;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetPath);
							AssetFileDescriptor array[];
							array = new AssetFileDescriptor[1];
							array[0] = afd;
							task.execute(array);
						} catch (IOException e) {
							// An asset that can't be opened clears the task and pending item and
							// posts the plain track info.
							e.printStackTrace();
							this.metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable165757(this, item));
							}
						}
					} else {
						// Anything that is neither a stream nor an asset goes to the stream load
						// task with its URI.
						StreamLoadTask task = new StreamLoadTask(callback);
						this.metadataTask = task;
						String[] strings = new String[1];
						strings[0] = item.getUri();
						task.execute(strings);
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable165757(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, rereads the manager's last status: EXPANDED expands again and
	 * SAVED reloads the file with a one-day max age; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio165757_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000L;
				loadPlaylist(maxAge);
			}
		}
	}

	/**
	 * Holds the list scroll state until onResume, when it is applied to the list.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared after use, so the saved scroll state is applied only once.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores the list scroll state, pending item, track info texts, status title and refresh flags
	 * that onCreate and onRestoreInstanceState read back. The dialog's scroll offset is captured
	 * only while track info is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service unless bound or a bind is already pending, registers each
	 * receiver that is not yet registered, and refreshes the playback UI. The player type extra 3
	 * is the same value the play button sends.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeId);
		playbackSource = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent service = new Intent("com.calteto.bladi.nouvelle.version.audio.action.START", null, this,
					AudioService.class);
			service.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
			bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter;
			intentFilter = new IntentFilter("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio165757$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter;
			intentFilter = new IntentFilter("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio165757$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter;
			intentFilter = new IntentFilter("com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165757.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio165757$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache sync, unbinds the player and unregisters all three receivers, so their onReceive no
	 * longer runs while stopped. Unbinding also runs when a bind was only requested.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio165757_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping the cached title view and seek bar makes them be looked up again, and lets
		// updatePlaybackUi take the title from the service on the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
