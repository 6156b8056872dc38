/*
 * Drives a radio station screen: a list of tracks backed by a Playlist, with play, pause and stop
 * buttons, a seek bar, time text and a track title fed by a bound AudioService. onCreate builds
 * the UI and either asks the playlist manager service to load a saved playlist, when the track
 * arrays are expandable, or builds the playlist at once. Results come back as broadcasts to
 * receivers registered in onStart, which call syncPlaylist, updateListAdapter and updateNowPlaying
 * here. Most playback commands go to the audio or cache service as intents, and the controls then
 * follow the service's state broadcasts. The service binding and the receivers exist only between
 * onStart and onStop, and track info is fetched by background tasks started from onPrepareDialog.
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

public class Radio165758 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance; here it only supplies the action bar style name in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and it later themes
	 * the action bar and names the app in share text.
	 */
	int themeId = -1;
	private static boolean enabled = true;
	/**
	 * Read again from preferences on each onStart.
	 */
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Set when the refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu shows the spinner then. The flag survives recreation through the saved
	 * instance state.
	 */
	private boolean progressPending;
	/**
	 * True when the playlist can be expanded; decides whether the refresh item stays in the
	 * options menu.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Read by onPrepareDialog to decide whether to fill the track info dialog, and saved with the
	 * instance state.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState and restored
	 * in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Track info dialog texts, filled by setTrackInfo and shown by onPrepareDialog; a null or
	 * empty field hides its heading, line and text views.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	CacheStore cacheStore;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheStateUpdateTask cacheSyncTask;
	/**
	 * Item whose info is being fetched: set by the track info context-menu entry, cleared by
	 * postTrackInfo or a failed asset open, and parcelled across recreation.
	 */
	AudioItem gettingTrackItem;
	/**
	 * Last stream URL whose metadata was fetched; isNewHtml compares against it so a repeat URL is
	 * not fetched again. Volatile so a value written on another thread is visible on the UI
	 * thread.
	 */
	volatile String lastHtml;
	/**
	 * The running info task; cancelled in onDestroy and cleared when its result is posted.
	 */
	LoadTask trackInfoLoader;
	/**
	 * Reused by showToast, so a new mode message replaces the text of the one already showing.
	 */
	private Toast toast = null;

	/**
	 * Each receiver is non-null exactly while registered: created and registered in onStart,
	 * unregistered and nulled in onStop.
	 */
	private Radio165758$AudioServiceReceiver audioReceiver;
	private Radio165758$SetRingtoneReceiver ringtoneReceiver;
	private Radio165758$PlaylistManagerReceiver playlistReceiver;
	boolean cacheServiceBound;
	/**
	 * Passed to bindService in onStart and playTrack and to unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection165758(this);
	/**
	 * Null until the service connection supplies it, and nulled again in onDestroy; callers check
	 * for null before use.
	 */
	AudioService audioService;
	private ServiceConnection cacheConnection = new ServiceCacheConnection165758(this);
	AudioCacheService audioCacheService;
	/**
	 * serviceBound and bindRequested together keep onStart and playTrack from binding twice;
	 * onStop unbinds when either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate both the context menu entries and their handlers in onContextItemSelected.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * False removes the share item from the options menu; shareEnabled separately gates the
	 * context-menu share entry.
	 */
	private boolean shareAvailable = false;
	/**
	 * Added to list positions to get playlist indexes in the click and context-menu handlers.
	 */
	private int offset;
	Playlist playlist;
	/**
	 * File name given to the playlist manager for loading, saving and expanding this screen's
	 * playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Radio165758_playlist.json";
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrentView;
	private ImageView backgroundImage;
	/**
	 * While true, the next updateListAdapter with a playlist and a bound service may start track
	 * 0, and then clears it; onCreate resets it to false.
	 */
	boolean refreshPending;
	boolean blinkVisible = false;
	/**
	 * ListView state saved in onSaveInstanceState, read back in onRestoreInstanceState and applied
	 * once in onResume.
	 */
	private Parcelable listState;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Null until onCreateOptionsMenu finds it, and null when the refresh action is removed;
	 * showRefreshProgress and hideRefreshProgress check it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether the track arrays need expanding by the playlist manager; drives loading in onCreate,
	 * reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Last text given to setTrackTitle; the receivers compare it with the no-track string, and it
	 * is saved with the instance state.
	 */
	String statusText;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	// Display rotation at the time the activity was created.
	private int displayRotation = -1;

	/**
	 * Repeatedly runs the blink runnable between startBlinking and stopBlinking; the audio
	 * receiver starts it on pause.
	 */
	PeriodicTicker blinkTicker = new PeriodicTicker(new BlinkRunnable165758(this));
	
	/**
	 * Posted on the time view one second after updateNowPlaying finds the service playing.
	 */
	Runnable progressUpdater = new ProgressRunnable165758(this);

	/**
	 * Prefers this screen's playlist's order, then the service's, then sequential; for example,
	 * with no playlist yet and the service in shuffle, shuffle is returned.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Builds share text: a titled item becomes "title (album, artist, genre)" with only the
	 * non-empty parts, plus its URI when it is a web link; an untitled item uses its URI alone.
	 * For title A with only genre G, the name is "A (G)". An empty result, from a null item or one
	 * with neither title nor URI, returns an empty string instead of the listening_to text, so
	 * callers can put in a default.
	 */
	private String describeItem(AudioItem item) {
		String name = "";
		if (item != null) {
			name = item.getTitle();
			if (name == null || name.length() <= 0) {
				name = item.getUri();
				if (name != null && name.length() > 0) {
					name = item.getUri();
				} else {
					name = "";
				}
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String genre = item.getGenre();
				boolean havealbum = album != null && album.length() > 0;
				boolean haveartist = artist != null && artist.length() > 0;
				boolean havegenre = genre != null && genre.length() > 0;
	
				if (havealbum || haveartist || havegenre) {
					name = name + " (";
					if (havealbum) {
						name = name + album;
						if (haveartist) {
							name = name + ", " + artist;
						}
						if (havegenre) {
							name = name + ", " + genre;
						}
					} else if (haveartist) {
						name = name + artist;
						if (havegenre) {
							name = name + ", " + genre;
						}
					} else if (havegenre) {
						name = name + genre;
					}
	
					name = name + ")";
				}
	
				if (item.isWebLink()) {
					if (name.length() > 0) {
						name += " ";
					}
					name += item.getUri();
				}
			}
		}
		return name.length() > 0 ? getString(R.string.listening_to, name) : "";
	}

	// Save the position of the ListView and the playlist in the
	// preferences.
	private void savePosition() {
		// The first visible row and that row's top pixel offset are what updateListAdapter later
		// passes to setSelectionFromTop; an empty list stores top 0.
		int index = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before onPause returns.
				editor.commit();
			}
		}
	}

	// If listView is not null then updates the list adapter from
	// playlist and restores the saved ListView scroll position.
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only swap the playlist into it, so the list
			// keeps the same adapter across loads.
			if (getListAdapter() == null) {
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio165758);
				this.setListAdapter(listAdapter);
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView lv = this.getListView();
				// Restores the row saved by savePosition; with nothing saved, it scrolls to row 0.
				lv.setSelectionFromTop(index, top);
			}
			// Sync with the audio service.
			if (this.refreshPending && playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.isSameAs(audioService.getPlaylist());
				// Start track 0 only if the service is idle, or if it is paused on a different
				// playlist. Anything that is currently playing is left alone. The check runs once
				// per refreshPending.
				if (audioService.isStopped() ||
						(audioService.isPaused() && !isPlaylistPlaying)) {
					playTrack(0);
				}
				this.refreshPending = false;
			}
		}
	}

	/**
	 * Makes index the current track, hands the playlist to the service and asks the service to
	 * play that index through a play intent. With no item at that index or no bound service, only
	 * the playlist's current index moves.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The adapter must already be set, because the item is read from it rather than from the
		// playlist.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", index);
			this.startService(intent);
			// Dropping the view reference makes updateNowPlaying write the service's now-playing
			// text, since it writes the title only when this field is null.
			this.trackTitleView = null;
			// When bound, the controls are refreshed now; otherwise the activity binds with the
			// same play intent and marks the request so onStart does not bind again.
			if (this.serviceBound) {
				this.updateNowPlaying();
			} else {
				this.bindRequested = true;
				this.bindService(intent, this.audioConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Exactly one of the play and pause buttons is visible: pause while this screen's playlist is
	 * playing, play otherwise. A true argument becomes false when the service holds another
	 * playlist. The buttons are looked up on first use.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (isPlaying && isPlayingThisPlaylist()) {
			isPlaying = true;
		} else {
			isPlaying = false;
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (isPlaying) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (isPlaying) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
		return;
	}

	/**
	 * True only for a non-null URL that differs from lastHtml; a null URL gives false, so
	 * onPrepareDialog posts empty info for it instead of fetching.
	 */
	boolean isNewHtml(String url) {
		boolean result;
		if (url != null && !url.equals(this.lastHtml)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * True only when the cache service is bound and the file path it maps the URI to exists on
	 * disk.
	 */
	boolean isCached(String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index holds an
	 * item, the item is not a stream and, for ringtones, the device has a phone; each failed check
	 * shows a toast. When all pass, SetRingtoneService is started with the item, the playlist
	 * folder and the RingtoneManager type.
	 */
	private void setAsSound(int index, int type) {
		boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (isMounted) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					if (audioItem.getPlayerType().isStream()) {
						// isMounted doubles as the go-ahead flag, so clearing it skips the service
						// call for streams.
						isMounted = false;
						// Streams cannot be used as ringtone, notification or alarm sounds.
						String toastText = getString(R.string.unable_to_set_live_stream, getTypeName(type));
						Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
						toast.show();
					}
					if (isMounted) {
						if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
							String toastText = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
							toast.show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_TYPE", type);
							this.startService(intent);
						}
					}
				} else {
					String toastText = getString(R.string.error_could_not_get_selected_item);
					Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				String toastText = getString(R.string.error_no_playlist);
				Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			String toastText = getString(R.string.unable_to_set_no_external_storage, getTypeName(type));
			Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException, so callers pass one of the three constants.
	 */
	private String getTypeName(int type) {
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
	 * Assumes a phone unless the telephony service exists and reports no phone type; a missing
	 * telephony service counts as having a phone.
	 */
	private boolean hasPhone() {
		boolean result = true;
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tel != null && tel.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			// Phone type is none, therefore probably WiFi only.
			result = false;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Swaps the refresh icon for a spinner when the menu item exists; otherwise records the
	 * request so onCreateOptionsMenu can show it once the menu is built.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Restores the icon and drops any pending request, so a spinner asked for before the menu
	 * existed will not appear later.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Builds a playlist for the bundled playlist path with the current play order and repeat off,
	 * publishes it as the manager's current playlist, and starts the manager's expand action with
	 * the track resource arrays and the save-after-expanding flag. The receiver's expanded and
	 * error handlers hide the spinner shown here. If the builder returns null, a toast appears and
	 * the list adapter is still set up.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio165758_PlaylistManager.class);
		
		Playlist playlist = new PlaylistExpander(this).setPath("Radio165758/radio_playlist_584245_554039_165758")
				.setExpandPolicy(ExpandPolicy.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

		if (playlist != null) {
			Radio165758_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID", R.array.Radio165758_track_files);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio165758_track_titles);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio165758_track_descriptions);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio165758_track_types);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			showRefreshProgress();
		} else {
			String toastText = getString(R.string.unable_to_expand_playlist);
			Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
			toast.show();
			// Make sure the list view and list adapter are initialized.
			updateListAdapter(this.getListView());
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing how old a saved copy may
	 * be; onCreate passes 0 while track info is shown or being fetched, and a day otherwise. The
	 * receiver treats a loaded answer as the new playlist and a not-loaded answer by calling
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.action.LOAD", null,
				this, Radio165758_PlaylistManager.class);
		
		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		this.startService(intent);
	}

	/**
	 * Applies the order to this screen's playlist and to the service's playlist, which may be a
	 * different object, and stores it under PLAYLIST_MODE. A toast appears only when text is
	 * given; the options-menu callers pass null.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastText) {
		if (this.playlist != null) {
			this.playlist.setPlayOrder(mode);
		}
		Playlist playlist = null;
		if (this.audioService != null) {
			playlist = this.audioService.getPlaylist();
		}
		if (playlist != null) {
			playlist.setPlayOrder(mode);
		}
		SharedPreferences prefs = this.getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Unlike setPlaylistMode, this sets the mode on the service itself rather than on the
	 * service's playlist; the mode is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = this.getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Reuses one Toast, so a new message replaces the text of the one already on screen instead of
	 * queuing behind it.
	 */
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(toastText);
				this.toast.show();
			}
		}
	}

	// Hands the playlist to the audio service, keeping the service's
	// current track selected in the new playlist.
	void syncPlaylist(Playlist playlist) {
		if (this.audioService != null && playlist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.reset();
				// When the service's playlist does not match this screen's but is the same
				// playlist, the service's current track is found in the new copy: by the service's
				// index if it still points at the playing item, else by item equality, then by
				// URI. For example, a service on index 4 whose item now sits at 2 ends with index
				// 2 selected.
				if (!servicePlaylist.matches(this.playlist)) {
					// A different playlist leaves the service's playlist unchanged.
					if (!servicePlaylist.isSameAs(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An item found nowhere gives -1, which fails this check and leaves the new
					// playlist's current index as it was.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The service's state is copied even when the playlists match, so the list rows
				// show the right state.
				playlist.setPlaybackState(this.audioService.getState());
			}
			this.audioService.setPlaylist(playlist);
			this.audioService.refresh();
		}
	}

	/**
	 * The gate used by the receivers and the controls: the service and the playlist are both
	 * present and the service holds the same playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
	}

	/**
	 * Acts only for this screen's playlist. The title is written only when trackTitleView is null,
	 * which playTrack and onStop arrange; a position of -1 shows as 0:00; while playing,
	 * progressUpdater is posted one second later on the time view. The buttons then follow
	 * isPlaying, including when no track is loaded.
	 */
	final void updateNowPlaying() {
		if (audioService != null && this.isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (this.trackTitleView == null) {
					String trackTitle = audioService.getNowPlayingText();
					this.setTrackTitle(trackTitle);
				}
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					String time = TimeFormatter.format(seekPosition);
					this.setTimeText(time);
				} else {
					this.setTimeText("0:00");
				}
				if (audioService.isPlaying() && this.timeCurrentView != null) {
					this.timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			} else {
				this.setTimeText("0:00");
			}
			boolean isPlaying = audioService.isPlaying();
			this.updatePlayPauseButtons(isPlaying);
		}
	}

	/**
	 * Looks the view up once and caches it; without the view, the text is dropped.
	 */
	void setTimeText(String text) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText is stored even when no title view is found, so the text still reaches
	 * onSaveInstanceState and the receivers' comparisons.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * Makes the time text visible after stopping the ticker; the whole step is skipped while the
	 * time view has not been looked up.
	 */
	void stopBlinking() {
		if (this.blinkTicker != null && this.timeCurrentView != null) {
			this.blinkTicker.stop();
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (this.blinkTicker != null) {
			this.blinkTicker.start();
		}
	}

	/**
	 * Looks the seek bar up on first use, then zeroes it and the time text.
	 */
	void resetSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		this.setTimeText("0:00");
	}

	/**
	 * Clears the loading markers before posting, so onSaveInstanceState no longer saves a pending
	 * fetch; the result is shown by a runnable posted to the UI-thread handler.
	 */
	void postTrackInfo(AudioItem item, LoadResult result) {
		this.trackInfoLoader = null;
		this.gettingTrackItem = null;
		if (this.handler != null) {
			this.handler.post(new ShowMetadataRunnable165758(this, item, result));
		}
	}

	/**
	 * With a non-empty result, the title gets the stream's song title after a blank line, and the
	 * stream block lists status, listener counts, peak, maximum and bitrate, one per line; status
	 * 0 reads offline and any other value online. With no result, only the item title is kept and
	 * the stream block is empty, which hides it in the dialog. Artist, album and year are cleared
	 * in both cases.
	 */
	void setTrackInfo(AudioItem item, LoadResult result) {
		if (result != null && result != LoadResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
					.append(result.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())))
					.toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * Publishes this playlist as the manager's current playlist and starts its save action with
	 * the shared file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.action.SAVE", null,
				this, Radio165758_PlaylistManager.class);

		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio165758_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refresh();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
					this.startService(intent);
				}

			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}

			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}

			} else if (id == R.id.prev) {
				if (this.isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					String toastText = getString(R.string.error_no_playlist);
					Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
					toast.show();
				}

			} else if (id == R.id.next) {
				if (this.isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					this.playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					String toastText = getString(R.string.error_no_playlist);
					Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
					toast.show();
				}

			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder mode = this.getPlaylistMode();
				String toastText;
				if (mode == PlayOrder.SEQUENTIAL) {
					mode = PlayOrder.SHUFFLE;
					toastText = this.getString(R.string.audio_shuffle_is_on);
				} else {
					mode = PlayOrder.SEQUENTIAL;
					toastText = this.getString(R.string.audio_shuffle_is_off);
				}
				this.setPlaylistMode(mode, toastText);

			} else if (id == R.id.indicator_repeat_box) {
				// Without a playlist, the cycle starts from off.
				RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}

			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int position = item.getItemId();
		if (position != -1) {
			position += offset;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				// Set as ringtone.
				if (this.ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Set as notification sound.
				if (this.notificationSoundEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Set as alarm sound.
				if (this.alarmSoundEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share.
				if (this.shareEnabled) {
					String subject = "";
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							subject = describeItem(audioItem);
							if (subject.length() == 0) {
								subject = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, subject);
						} else {
							String toastText = getString(R.string.error_could_not_get_selected_item);
							Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						String toastText = getString(R.string.error_no_playlist);
						Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
						toast.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				// Track info.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						this.gettingTrackItem = audioItem;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the info fetch
						// for gettingTrackItem.
						this.showDialog(3);
					}
				}
				break;
			case 11:
				// Download and play.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getPlayerType().isStream()) {
						// A bound cache service downloads directly; otherwise a DOWNLOAD intent
						// starts the cache service with the same URI and autoplay flag.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				// Download only.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getPlayerType().isStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancel download.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						String uri = audioItem.getUri();
						audioCacheService.cancelDownload(uri);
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
				// Pause.
				if (audioService != null && playlist != null) {
					// Pause and stop act only on the row that is the current track of the playlist
					// the service is playing.
					if (playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(),
									null, 
									Radio165758.this, 
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 17:
				// Stop.
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(),
									null, 
									Radio165758.this, 
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 18:
				// Play from the beginning.
				if (audioService != null && playlist != null) {
					boolean isSinglePlayingItem = false;
					// For the current track of this playlist, the service's position is reset as
					// well; any other row only has its cached progress set to 0, which needs the
					// cache service. The list is redrawn only when something changed.
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							String uri = playlist.getUri(position);
							audioCacheService.setProgress(uri, 0);
						}
						isSinglePlayingItem = true;
					} else if (audioCacheService != null) {
						String uri = playlist.getUri(position);
						audioCacheService.setProgress(uri, 0);
						isSinglePlayingItem = true;
					}
					if (isSinglePlayingItem) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete the cached file.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							String uri = audioItem.getUri();
							audioCacheService.deleteCachedFile(uri);
						} else {
							Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							String uri = audioItem.getUri();
							intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", uri);
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// Inflates the radio control bar into the stub; if inflation yields nothing, the stub
			// is hidden.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(AdapterView.INVALID_POSITION);
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) stubView.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A parse failure keeps the layout's own text color.
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		// Initialize the theme index to use to style the UI.
		if (this.themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			String themeName = themeHelper.getStyle(this, "classic");
			ActionBarHelper.setupActionBar(actionBar, false, themeName);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		this.registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio165758_background_image);
		}
		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			v.setBackgroundColor(0x7f333333);
		}
		boolean hasCancelableProgress = false;
		// Restores the info dialog texts, status text, spinner and refresh flags after recreation;
		// a pending fetch or an open info dialog sets hasCancelableProgress.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastHtml = savedInstanceState.getString("LastBad7Html");
			this.gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			hasCancelableProgress = this.gettingTrackItem != null || this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(statusText);
			}
			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		this.refreshPending = false;
		// When the manager is idle, an expandable playlist is loaded through it, while a fixed one
		// is built from the resource arrays and shown at once. When the manager is busy, the
		// result arrives later by broadcast, so only the flags are set, on a fresh start, and the
		// spinner is shown while expanding.
		if (!Radio165758_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = 
				Playlist.isExpandable(
					this, 
					R.array.Radio165758_track_types, 
					R.array.Radio165758_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// Load the saved playlist, accepting one up to a day old
				// unless track info is being shown or fetched.
				loadPlaylist(!this.showingTrackInfo && !hasCancelableProgress ? 86400000L : 0L);
			} else {
				playlist = new PlaylistExpander(this).setPath("Radio165758/radio_playlist_584245_554039_165758")
						.setResources(this, 
								R.array.Radio165758_track_files,
								R.array.Radio165758_track_titles,
								R.array.Radio165758_track_descriptions,
								R.array.Radio165758_track_types)
						.setExpandPolicy(ExpandPolicy.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				this.needRefreshAction = this.playlistExpandable =
						Playlist.isExpandable(
								this, 
								R.array.Radio165758_track_types, 
								R.array.Radio165758_track_files);
			}
			if (Radio165758_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys adjust music volume on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AppUtils.init(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + offset;
		if (this.playlist != null && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneEnabled && this.hasPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2: {
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog and onSaveInstanceState read views from it.
			this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickDismissListener165758(this))
					.setOnCancelListener(new CancelDismissListener165758(this))
					.create();
			break;
		}
		case 3: {
			// Show a progress dialog while getting track info.
			ProgressDialog progessDialog = new ProgressDialog(this);
			dialog = progessDialog;
			String msg = getString(R.string.getting_track_info);
			progessDialog.setMessage(msg);
			progessDialog.setIndeterminate(true);
			progessDialog.setOnCancelListener(new CancelTaskListener165758(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (this.shareAvailable) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					String shareHistoryFileName = "share_history.xml";
					shareActionProvider.setShareHistoryFileName(shareHistoryFileName);
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressPending) {
				// Show the action refresh icon as progress.
				showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Prefers the service's now-playing text, ignoring the no-track placeholder, plus the URI of a
	 * web-link item. Without a service track, it uses describeItem on the playlist's current item,
	 * and with nothing at all, listening_to with the theme name.
	 */
	private Intent createShareIntent() {
		String shareSubject = "";
		if (audioService != null && this.audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
				!trackTitle.equals(getString(R.string.no_track))) {
				shareSubject = getString(R.string.listening_to, trackTitle);
			}
			if (audioService != null) {
				AudioItem item = audioService.getCurrentItem();
				if (item != null) {
					boolean live = item.isWebLink();
					if (live) {
						if (shareSubject.length() > 0) {
							shareSubject += " ";
						}
						shareSubject += item.getUri();
					}
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != AdapterView.INVALID_POSITION) {
			AudioItem item = playlist.getCurrentItem();
			shareSubject = describeItem(item);
		}
		if (shareSubject.length() == 0) {
			shareSubject = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSubject);
		return shareIntent;
	}

	@Override
	protected void onDestroy () {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (this.trackInfoLoader != null) {
			this.trackInfoLoader.cancel(true);
			this.trackInfoLoader = null;
		}
		this.gettingTrackItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = position + offset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean consumed = false;
		switch (itemId) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				this.startService(intent);
			}
			consumed = true;
			break;
		case R.id.refresh:
			// Saves the list position first so updateListAdapter can restore it when the expanded
			// playlist arrives.
			savePosition();
			expandPlaylist();
			consumed = true;
			break;
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			consumed = true;
			break;
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				RepeatMode repeatMode = RepeatMode.OFF;
				setRepeatMode(repeatMode, null);
				consumed = true;
			}
			break;			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				RepeatMode repeatMode = RepeatMode.ONE_TRACK;
				setRepeatMode(repeatMode, null);
				consumed = true;
			}
			break;			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				RepeatMode repeatMode = RepeatMode.ALL_TRACKS;
				setRepeatMode(repeatMode, null);
				consumed = true;
			}
			break;			
		case R.id.goto_current_track:
			String toastText = getString(R.string.no_current_track);
			Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
			toast.show();
			consumed = true;
			break;
		}
		if (!consumed) {
			consumed = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!consumed) {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		this.savePosition();
		this.retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						String noTitle = getString(R.string.track_has_no_title);
						textView.setText(noTitle);
					}
				}
				View headingView = this.trackInfoView.findViewById(R.id.artist_heading);
				View lineView = this.trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);		
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = this.trackInfoView.findViewById(R.id.album_heading);
				lineView = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);		
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = this.trackInfoView.findViewById(R.id.year_heading);
				lineView = this.trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);		
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);		
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = this.trackInfoView.findViewById(R.id.description_heading);
				lineView = this.trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);		
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// Posted so the restore runs after the view has handled the new
						// description text.
						ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToLastPosition(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3:
			{
				AudioItem item = this.gettingTrackItem;
				if (item != null) {
					if (item.getPlayerType().isStream()) {
						String url = item.getUri();
						if (this.isNewHtml(url)) {
							this.gettingTrackItem = item;
							TrackLoadListener165758 callback = new TrackLoadListener165758(this, item);
							MetadataTask loadTask = new MetadataTask(callback);
							this.trackInfoLoader = loadTask;
							String[] str = new String[1];
							str[0] = item.getUri();
							loadTask.execute(str);
						} else {
							LoadResult trackInfo = LoadResult.empty();
							this.postTrackInfo(item, trackInfo);
						}
					} else {
						this.gettingTrackItem = item;
						TrackInfoCallback165758 callback = new TrackInfoCallback165758(this, item);
						if (item.isAsset()) {
							AssetLoadTask loadTask = new AssetLoadTask(callback);
							this.trackInfoLoader = loadTask;
							try {
								String relativePathname = item.getUri();
								String folderName = this.playlist != null ? this.playlist.getFolder() : null;
								if (folderName != null && !"".equals(folderName)) {
									// For example, folder "music" and URI "song.mp3" open
									// "music/song.mp3"; a null or empty folder uses the URI alone.
									relativePathname = folderName + "/" + relativePathname;
								}
								AssetFileDescriptor fileDescriptor =
										this.getAssets().openFd(relativePathname);
								loadTask.execute(fileDescriptor);
							} catch (IOException e) {
								e.printStackTrace();
								this.trackInfoLoader = null;
								this.gettingTrackItem = null;
								if (this.handler != null) {
									this.handler.post(new ShowTrackInfoRunnable165758(this, item));
								}
							}
						} else {
							StreamLoadTask loadTask = new StreamLoadTask(callback);
							this.trackInfoLoader = loadTask;
							String[] str = new String[1];
							str[0] = item.getUri();
							loadTask.execute(str);
						}						
					}
				} else {
					// With no item to fetch, an error runnable is posted.
					if (this.handler != null) {
						this.handler.post(new TrackInfoErrorRunnable165758(this));
					}
				}
			}
		}
		return;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			// Reload the playlist if necessary.
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio165758_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(listState);
			this.listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.gettingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		outState.putString("LastBad7Html", this.lastHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View view = this.trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				this.trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}


	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerMode = PodcastPreferences.getPlayerType(this);
		if (!this.serviceBound && !this.bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.calteto.bladi.nouvelle.version.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
			this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (this.audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new Radio165758$AudioServiceReceiver(this);
			if (this.audioReceiver != null) {
				this.registerReceiver(this.audioReceiver, intentFilter);
			}
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Radio165758$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, intentFilter);
			}
		}
		if (this.playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Radio165758$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				this.registerReceiver(this.playlistReceiver, intentFilter);
			}
		}
		this.updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (this.playlistExpandable) {
			if (!Radio165758_PlaylistManager.isSavingOrExpanding(this))
				this.savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		// The spinner is hidden here because, with the receivers unregistered, the broadcast that
		// would hide it can no longer arrive.
		this.hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
