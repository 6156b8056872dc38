/*
 * Shows a radio playlist as a list, drives playback through a bound AudioService and shows
 * per-track info dialogs. onCreate either builds the playlist straight from resource arrays or,
 * when the arrays are expandable, asks Radio165761_PlaylistManager to load a saved JSON playlist;
 * results come back through the playlist manager receiver, which onStart registers with the audio
 * and ringtone receivers and onStop unregisters. Button, list and menu actions become startService
 * intents built from the service's action names, and state broadcasts drive the buttons, title and
 * elapsed time. Receivers and helper tasks reach the activity through package-visible fields and
 * static bridge methods.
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

public class Radio165761 extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 * Static, so one theme helper is shared by every instance of the activity.
	 */
	static private ThemeHelper themeHelper = new ThemeHelper();
	static private boolean sRunning = true;
	/**
	 * Added to each list position to get a playlist index in onListItemClick, onCreateContextMenu
	 * and onContextItemSelected.
	 */
	private int listOffset;
	/**
	 * Playlist shown in the list; null until onCreate builds it or the playlist manager receiver
	 * stores a loaded or expanded one.
	 */
	Playlist playlist;
	/**
	 * -1 means not resolved yet; onCreate asks ActionBarHelper for the id only in that case.
	 */
	int themeId = -1;
	
	private PlayerType playerType = PlayerType.STREAM;
	private ImageView backgroundImage;
	/**
	 * Created once by showToast and reused, so a new message replaces the shown text instead of
	 * queuing another toast.
	 */
	private Toast statusToast = null;
	/**
	 * Carries the list's saved scroll state from onRestoreInstanceState to onResume, which applies
	 * it once and clears it.
	 */
	private Parcelable listState;
	private View trackInfoView;
	/**
	 * Read from the bundle and saved back; onPrepareDialog fills the info view only when it is
	 * set, and onCreate uses it to choose a maximum playlist age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll offset of the info dialog's ScrollView, captured in onSaveInstanceState.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are filled by fillTrackInfo, saved and restored through the bundle,
	 * and shown by onPrepareDialog for dialog 2, where a null or empty value hides that section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The refresh action's menu item; null before onCreateOptionsMenu runs and whenever
	 * needRefreshAction is false.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	/**
	 * Set when the playlist is expandable; decides whether onCreateOptionsMenu keeps the refresh
	 * item.
	 */
	private boolean needRefreshAction;
	CacheStore cacheStore;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private RadioCacheSyncTask cacheSyncTask;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	AudioCacheService audioCacheService;
	/**
	 * Null until the service is bound and again after onDestroy, so callers check it before use.
	 */
	AudioService audioService;
	/**
	 * True only while the AudioService binding is live. onStop unbinds when this or bindRequested
	 * is set.
	 */
	boolean serviceConnected = false;
	/**
	 * Set before each bindService call, so onStart does not bind a second time while a connection
	 * is pending and onStop still unbinds it.
	 */
	private boolean bindRequested = false;
	TextView timeCurrentView;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle, kept even while the title view is missing; saved in the
	 * bundle and re-applied by onCreate.
	 */
	String statusText;
	SeekBar seekBar;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshListAdapter call with a list view may start track 0, and then
	 * clears it.
	 */
	boolean refreshPending;
	private boolean shareActionEnabled = false;
	boolean blinkVisible = false;
	/**
	 * Created with the activity on the main thread, so tasks posted to it run on the UI thread.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Display rotation read once at the end of onCreate; stays -1 when no display is returned.
	 */
	private int displayRotation = -1;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
	private Radio165761$AudioServiceReceiver audioServiceReceiver;
	private Radio165761$SetRingtoneReceiver setRingtoneReceiver;
	private Radio165761$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Runs BlinkVisibilityTask repeatedly once startBlinking starts it on pause; showTimeText
	 * stops it and leaves the time visible.
	 */
	PeriodicTicker blinkTicker = new PeriodicTicker(new BlinkVisibilityTask(this));
	
	/**
	 * Posted on the time view 1000 ms after updateNowPlayingUi sees the service playing.
	 */
	Runnable positionUpdater = new ProgressUpdateTask(this);
	boolean cacheServiceBound;

	/**
	 * The running track info load; cancelled in onDestroy and cleared when showTrackInfo runs or
	 * an asset fails to open.
	 */
	LoadTask trackInfoLoader;
	/**
	 * Item whose info is being loaded for dialog 3; saved in the bundle so a recreated activity
	 * knows a load was under way.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * Compared with a stream's URL by hasNewHtml; volatile makes a write from any thread visible
	 * to the others.
	 */
	volatile String lastHtml;

	/**
	 * Elapsed-time text for a position value, delegated to TimeFormatter; used for
	 * POSITION_CHANGED broadcasts.
	 */
	static String formatTime(int time)
	{
		return TimeFormatter.format(time);
	}

	/**
	 * Builds the "listening to" text for an item. Example: title "Song", album "A", genre "Rock"
	 * gives "Song (A, Rock)". The URL follows after a space when showsUrl() is true. With no
	 * title, the URL alone is used, and a null item gives an empty title. A non-empty result
	 * passes through R.string.listening_to.
	 */
	private String describeItem(AudioItem item)
	{
		String title;
		if (item != null)
		{
			title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				String album = item.getAlbum();
				String year = item.getYear();
				String genre = item.getGenre();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				boolean haveGenre = genre != null && genre.length() > 0;
				if (haveAlbum || haveYear || haveGenre)
				{
					title += " (";
					if (haveAlbum)
					{
						title += album;
						if (haveYear)
							title += ", " + year;
						if (haveGenre)
							title += ", " + genre;
					}
					else if (haveYear)
					{
						title += year;
						if (haveGenre)
							title += ", " + genre;
					}
					else if (haveGenre)
					{
						title += genre;
					}
					title += ')';
				}
				if (item.isWebLink())
				{
					if (title.length() > 0)
						title += ' ';
					title += item.getUri();
				}
			}
			else
			{
				// With no title, a null or empty URI leaves the text empty, so the method returns
				// an empty string rather than a wrapped one.
				title = item.getUri();
				if (title == null || title.length() <= 0)
					title = "";
				else
					title = item.getUri();
			}
		}
		else
		{
			title = "";
		}
		return title.length() > 0 ? getString(R.string.listening_to, title) : "";
	}

	/**
	 * Checks run in order: mounted external storage, a playlist, a valid index, a non-stream item
	 * and, for ringtones only, a phone. The first failure shows a long toast; passing all of them
	 * starts SetRingtoneService with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int index, int type)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item;
				if (playlist.isValidIndex(index))
					item = playlist.getItem(index);
				else
					item = null;
				if (item != null)
				{
					if (item.getPlayerType().isStream())
					{
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager constants that onContextItemSelected passes here.
						String typeName = getRingtoneTypeName(type);
						Toast.makeText(this,  getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
					}
					else
					{
						boolean hasPhone = hasPhone();
						// The ringtone type is allowed only when hasPhone() returns true.
						// Notification and alarm sounds skip this check, matching the menu filter
						// in onCreateContextMenu.
						if (!hasPhone && type == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String typeName = getRingtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the playlist from its JSON file, passing the
	 * maximum age in milliseconds; the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches of the
	 * manager receiver handle the outcome.
	 */
	private void loadPlaylist(long maxPlaylistAgeInMilliseconds)
	{
		Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.action.LOAD", null, this, Radio165761_PlaylistManager.class);
		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", "Radio165761_playlist.json");
		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAgeInMilliseconds);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps in the current playlist, so the
	 * same adapter object survives reloads. The scroll position comes back from the listIndex and
	 * listTop preferences written by savePreferences. A null list view changes nothing,
	 * refreshPending included.
	 */
	private void refreshListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio165761));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			// Retrieve list state (position and offset).
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if (refreshPending && playlist != null && audioService != null)
			{
				boolean isServicePlaylist = playlist.isSameAs(audioService.getPlaylist());
				// Auto-start happens only when the service is idle, or stopped while holding some
				// other playlist; refreshPending is cleared either way, so it fires at most once.
				if (audioService.isIdle() || (audioService.isStopped() && !isServicePlaylist))
					playTrackAt(0);
				refreshPending = false;
			}					
		}
	}

	/**
	 * Clears the loading state at once, then posts the display to the main handler so the dialog
	 * work runs on the UI thread after the current message.
	 */
	private void showTrackInfo(AudioItem item, LoadResult result)
	{
		trackInfoLoader = null;
		gettingTrackInfoItem = null;
		if (mainHandler != null)
			mainHandler.post(new ShowLoadedTrackTask(this, item, result));
	}

	/**
	 * Package-visible bridge so the receivers can reach the private refreshListAdapter.
	 */
	static void refreshList(Radio165761 radio, ListView listView)
	{
		radio.refreshListAdapter(listView);
	}

	// Fills the track info fields from the item and the loaded stream metadata.
	static void fillTrackInfo(Radio165761 radio, AudioItem item, LoadResult result)
	{
		// LoadResult.empty() is compared by reference, so only that shared instance selects the
		// plain branch. Example: item title Jazz and song title Blue give Jazz, two line
		// separators, then Blue. A nonzero status picks the online text, zero the offline text.
		if (result != null && result != LoadResult.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = new StringBuilder()
				.append(result.getStatus() != 0
					? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(radio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
				.append(lineSeparator)
				.append(radio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(result.getPeakListeners())))
				.append(lineSeparator)
				.append(radio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(result.getMaxListeners())))
				.append(lineSeparator)
				.append(radio.getString(R.string.metadata_bitrate,
					Integer.valueOf(result.getBitrate())))
				.toString();
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so onPrepareDialog hides those three
		// sections; item must not be null, since its title and description are read in every
		// branch.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the order to the activity's playlist and to the service's playlist, which may be the
	 * same object, then stores the constant's name under PLAYLIST_MODE and toasts the status when
	 * it is non-empty.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String status)
	{
		if (playlist != null)
			playlist.setPlayOrder(playOrder);
		Playlist audioPlaylist;
		if (audioService != null)
			audioPlaylist = audioService.getPlaylist();
		else
			audioPlaylist = null;
		if (audioPlaylist != null)
			audioPlaylist.setPlayOrder(playOrder);
		SharedPreferences prefs = getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("PLAYLIST_MODE", playOrder.name());
				prefsEditor.commit();
			}
		}
		if (status != null && status.length() > 0)
			showToast(status);
	}

	/**
	 * Unlike setPlaylistMode, the service gets the mode through its own setRepeatMode; the name
	 * goes under REPEAT_MODE in the same preference file.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String status)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}
		if (status != null && status.length() > 0)
			showToast(status);
	}

	/**
	 * Pause is shown only when playing is true and the service holds this playlist. In every other
	 * case play is shown. Both views are looked up lazily, because they come from the inflated
	 * controls stub.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		boolean isPlayingThisPlaylist = playing && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (isPlayingThisPlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlayingThisPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	static boolean usesSeekBar()
	{
		return false;
	}

	/**
	 * True only with a bound cache service, a non-empty URL and an existing file at the path the
	 * cache service gives for that URL.
	 */
	static boolean isCached(Radio165761 radio, String url)
	{
		return radio.audioCacheService != null && url != null && url.length() > 0
				&& new File(radio.audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * True when url is non-null and differs from lastHtml; a null url gives false. Example: with
	 * lastHtml null, any stream URL returns true, so onPrepareDialog starts a metadata load.
	 */
	private boolean hasNewHtml(String url)
	{
		boolean reloadFromServer;
		if (url != null && !url.equals(lastHtml))
			reloadFromServer = true;
		else
			reloadFromServer = false;
		return reloadFromServer;
	}

	/**
	 * The list adapter must already be set, because the item is read through it. The service gets
	 * the playlist and a play intent with TRACK_INDEX; trackTitleView is dropped so that
	 * updateNowPlayingUi, which sets the title only when that view is null, shows the new title.
	 * Without a live connection the same intent is also used to bind the service.
	 */
	private void playTrackAt(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (!serviceConnected)
			{
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateNowPlayingUi();
			}
		}
	}

	/**
	 * Package-visible bridge to the private showTrackInfo.
	 */
	static void postTrackInfo(Radio165761 radio, AudioItem item, LoadResult result)
	{
		radio.showTrackInfo(item, result);
	}

	// Hands the playlist to the audio service, keeping the service's current track selected.
	static void syncServicePlaylist(Radio165761 radio, Playlist playlist)
	{
		if (radio.audioService != null && playlist != null)
		{
			Playlist audioPlaylist = radio.audioService.getPlaylist();
			if (audioPlaylist != null)
			{
				Playlist.reset();
				// When the service's playlist does not match the activity's, the given playlist is
				// handed over only if it is the same playlist as the service's; otherwise the
				// method returns and the service keeps its own.
				if (!audioPlaylist.matches(radio.playlist))
				{
					if (!audioPlaylist.isSameAs(playlist))
						return;
					// Index choice: the service playlist's current index when its item is the
					// service's current item, else a search of the new playlist by item and then
					// by URI. Example: service on index 3 with the matching item gives 3; a
					// missing item gives -1, and -1 or any out-of-range index leaves the current
					// index unchanged.
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(audioPlaylist.getItem(index), radio.audioService.getCurrentItem()))
					{
						AudioItem audioItem = radio.audioService.getCurrentItem();
						if (audioItem != null)
						{
							index = playlist.indexOf(audioItem);
							if (index == -1)
								index = playlist.indexOfUri(audioItem.getUri());
						}
						else
						{
							index = -1;
						}
					}
					if (playlist.isValidIndex(index))
						playlist.setCurrentIndex(index);
				}
				// The service's playback state is copied before setPlaylist, so the handed-over
				// playlist already carries it.
				playlist.setPlaybackState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refresh();
		}
	}

	/**
	 * The package-visible static helpers such as this one let the receivers and helper tasks call
	 * private members; the clear methods always return null or false.
	 */
	static void updatePlayPause(Radio165761 radio, boolean playing)
	{
		radio.updatePlayPauseButtons(playing);
	}

	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null)
			{
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	static boolean showsElapsedTime()
	{
		return true;
	}

	static boolean isNewHtml(Radio165761 radio, String url)
	{
		return radio.hasNewHtml(url);
	}

	/**
	 * Any type other than notification, alarm or ringtone throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		String typeName;
		switch (type)
		{
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);				
				break;
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Looks the time view up on first use and does nothing while the layout has none.
	 */
	private void setTimeText(String text)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	static boolean showsNowPlayingText()
	{
		return true;
	}

	/**
	 * Always returns 0 after resetting the stored scroll offset.
	 */
	static int resetTrackInfoScroll(Radio165761 radio)
	{
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * statusText is recorded before the view check, so the text survives in the bundle even when
	 * the title view is absent.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	static boolean usesAudioCache()
	{
		return false;
	}

	static AudioItem clearGettingTrackInfoItem(Radio165761 radio)
	{
		radio.gettingTrackInfoItem = null;
		return null;
	}

	static RepeatMode defaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	static LoadTask clearTrackInfoLoader(Radio165761 radio)
	{
		radio.trackInfoLoader = null;
		return null;
	}

	/**
	 * The built playlist is published as the manager's current playlist before the EXPAND request,
	 * which carries the resource array ids, the JSON file name and a save-after-expanding flag;
	 * refresh progress then shows until the manager receiver hides it on PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status. If the builder returns null, a toast appears and the list is redrawn
	 * with the existing playlist.
	 */
	final void expandPlaylist()
	{
		final Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio165761_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expandablePlaylist = expander
				.setPath("Radio165761/radio_playlist_584245_554039_165761")
				.setExpandPolicy(ExpandPolicy.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (expandablePlaylist != null)
		{
			Radio165761_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID", R.array.Radio165761_track_files);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio165761_track_titles);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio165761_track_descriptions);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio165761_track_types);
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", "Radio165761_playlist.json");
			intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this,  R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView list = getListView();
			refreshListAdapter(list);
		}
	}

	/**
	 * Gives the order that new, loaded and expanded playlists are built with: the playlist's
	 * current order, else the service's, else SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder playOrder = null;
		if (playOrder == null)
		{
			if (playlist != null)
				playOrder = playlist.getPlayOrder();
			else if (audioService != null)
				playOrder = audioService.getPlayOrder();
			else
				playOrder = PlayOrder.SEQUENTIAL;
		}
		return playOrder;
	}

	/**
	 * Stores the first visible position and the pixel top of its row, so setSelectionFromTop in
	 * refreshListAdapter returns to the same partial scroll. Example: row 5 scrolled up by 12
	 * pixels saves 5 and -12. Playback state and current index are written only when a playlist
	 * exists.
	 */
	private void savePreferences()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();

		// Save list state (position and offset).
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", listTop);
				if (playlist != null)
				{
					prefsEditor.putString("playerState", playlist.getPlaybackState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * True whenever the service holds this playlist, whether or not it is playing.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Does nothing until the time view has been looked up, even if the ticker is running.
	 */
	static void showTimeText(Radio165761 radio)
	{
		if (radio.blinkTicker != null && radio.timeCurrentView != null)
		{
			radio.blinkTicker.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing telephony service counts as having a phone; only PHONE_TYPE_NONE means no phone.
	 */
	private boolean hasPhone()
	{
		TelephonyManager service = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return service == null || service.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text is chosen in order: the service's now-playing text unless it is the no_track text, plus
	 * the URI for web links; else the playlist's current item through describeItem; else the
	 * listening_to text with the theme name. Example: now-playing Morning Show on a web link
	 * yields the listening_to text for it, a space, then the URI.
	 */
	private Intent createShareIntent()
	{
		String shareMessage = "";
		if (audioService != null && audioService.hasTrack())
		{
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				shareMessage = getString(R.string.listening_to, title);
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isWebLink())
			{
				if (shareMessage.length() > 0)
					shareMessage += ' ';
				shareMessage += audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem audioItem = playlist.getCurrentItem();
			shareMessage = describeItem(audioItem);
		}
		if (shareMessage.length() == 0)
		{
			shareMessage = getString(R.string.listening_to,
					ActionBarHelper.getThemeName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		return shareIntent;
	}

	static void setTime(Radio165761 radio, String text)
	{
		radio.setTimeText(text);
	}

	/**
	 * Before onCreateOptionsMenu has created the refresh item, the request is kept in
	 * progressPending. It is shown once the menu exists, and the flag also survives recreation
	 * through the saved bundle.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	/**
	 * Looks the seek bar up again if onStop dropped it, then shows position 0 and 0:00.
	 */
	static void resetProgress(Radio165761 radio)
	{
		if (radio.seekBar == null)
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		if (radio.seekBar != null)
			radio.seekBar.setProgress(0);
		radio.setTimeText("0:00");
	}

	/**
	 * Also clears progressPending, so a later onCreateOptionsMenu does not show the progress
	 * again.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * Runs only when the service holds this playlist. The title is set only when trackTitleView is
	 * null, which happens after playTrackAt or onStop dropped it. A position of -1 shows 0:00, and
	 * while playing, positionUpdater is posted after 1000 ms.
	 */
	final void updateNowPlayingUi()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasTrack())
			{
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1)
					setTimeText(TimeFormatter.format(position));
				else
					setTimeText("0:00");
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(positionUpdater, 1000);
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes the playlist through the manager's static setCurrentPlaylist, then asks the
	 * manager to save it to the JSON file.
	 */
	final void savePlaylist()
	{
		final Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.action.SAVE", null, this, Radio165761_PlaylistManager.class);
		intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", "Radio165761_playlist.json");
		Radio165761_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Called when playback pauses; showTimeText is the matching stop.
	 */
	static void startBlinking(Radio165761 radio)
	{
		if (radio.blinkTicker != null)
			radio.blinkTicker.start();
	}

	static void playFirstTrack(Radio165761 radio)
	{
		radio.playTrackAt(0);
	}

	static boolean clearRefreshPending(Radio165761 radio)
	{
		radio.refreshPending = false;
		return false;
	}

	static CacheStore clearCacheStore(Radio165761 radio)
	{
		radio.cacheStore = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * LifecycleHelper is notified before the superclass handles the back press.
	 */
	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					// Play sends the current index, or 0 without a playlist, with the same
					// PLAYER_TYPE value 3 that onStart binds with.
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			else if (id == R.id.prev)
			{
				// Previous and next go to the service only when it holds this playlist; otherwise
				// they just move the local playlist's position and redraw the rows.
				if (isPlayingThisPlaylist())
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this,  R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				else if (playlist != null)
				{
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this,  R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				PlayOrder playOrder = getPlaylistMode();
				// Any order other than SEQUENTIAL switches back to SEQUENTIAL.
				if (playOrder == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a missing playlist
				// counts as OFF.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode)
				{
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
	 * The menu item id holds the list position and the group id selects the action; listOffset
	 * turns the position into a playlist index. An id of -1 or an unknown group goes to the
	 * superclass, and every other group counts as handled even when its checks stop it.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled;
		int index = item.getItemId();
		if (index != -1)
		{
			index += listOffset;
			int groupId = item.getGroupId();
			switch (groupId)
			{
				case 1:
					// Ringtone.
					if (ringtoneEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					// Notification.
					if (notificationEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					// Alarm.
					if (alarmEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
				case 4:
					if (shareEnabled)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								// An item with no text falls back to the listening_to text with
								// the theme name, as createShareIntent does.
								String msg = describeItem(audioItem);
								if (msg.length() == 0)
									msg = getString(R.string.listening_to,
											ActionBarHelper.getThemeName(this, themeId));
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, msg);
							}
							else
							{
								Toast.makeText(this,  R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this,  R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null)
							startActivity(intent);
					}
					break;
				case 6:
					// Track info.
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							gettingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					// Download and play.
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getPlayerType().isStream())
						{
							// With a bound cache service the download is requested directly;
							// otherwise a DOWNLOAD intent starts the cache service, with AUTOPLAY
							// true for this group and false for group 12.
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					// Download.
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getPlayerType().isStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(audioItem.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri());
					}
					break;
				case 14:
					// Groups 14 and 15 both start the chosen track.
					playTrackAt(index);
					break;
				case 15:
					playTrackAt(index);
					break;
				case 16:
					// Pause and stop apply only when the chosen row is the current track of this
					// playlist in the service.
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case 18:
					if (audioService != null && playlist != null)
					{
						// For the current track the service's position and the cached progress are
						// reset; for any other row only the cached progress, which needs a bound
						// cache service. Rows are redrawn only when something was reset.
						boolean needRefresh;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getUri(index), 0);
							needRefresh = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(index), 0);
							needRefresh = true;
						}
						else
						{
							needRefresh = false;
						}
						if (needRefresh)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				case 19:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							// Deletes directly through a bound cache service, else through a
							// DELETE intent.
							if (audioCacheService != null)
							{
								audioCacheService.deleteCachedFile(audioItem.getUri());
							}
							else
							{
								Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					return handled;
			}
			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		boolean restoredTrackInfo;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls stub is inflated before the buttons are looked up, because play, pause and
		// stop live in the inflated layout.
		final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated root's own id instead of replacing it.
			controlsStub.setInflatedId(View.NO_ID);
			View musicControls = controlsStub.inflate();
			if (musicControls != null)
			{
				TextView trackTitle = (TextView) musicControls.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					try
					{
						// If ColorParser throws IllegalArgumentException, the title keeps its
						// default color.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
			else
			{
				controlsStub.setVisibility(View.GONE);
			}
		}

		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio165761_background_image);
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(2134061875);

		// Get settings from previous instance.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// restoredTrackInfo is true when a track info load was under way or the info dialog
			// flag was saved as set.
			if (gettingTrackInfoItem != null)
				restoredTrackInfo = true;
			else
				restoredTrackInfo = showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoredTrackInfo = false;
		}
		refreshPending = false;

		// Unless the playlist manager is still loading, load the saved playlist
		// or build one from the resources.
		if (!Radio165761_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Expandable arrays mean the playlist is loaded through the manager with a maximum age
			// of 0 when track info is involved, otherwise 86400000 ms, which is 24 hours; a
			// non-expandable playlist is built here from the arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio165761_track_types,
					R.array.Radio165761_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || restoredTrackInfo ? 0 : 86400000L);
			}
			else
			{
				playlist = new PlaylistExpander(this)
					.setPath("Radio165761/radio_playlist_584245_554039_165761")
					.setResources(this,
							R.array.Radio165761_track_files,
							R.array.Radio165761_track_titles,
							R.array.Radio165761_track_descriptions,
							R.array.Radio165761_track_types)
					.setExpandPolicy(ExpandPolicy.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				refreshListAdapter(listView);
			}
		}
		else
		{
			// The playlist manager is still loading the playlist
			// after the activity was disposed of earlier.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio165761_track_types,
						R.array.Radio165761_track_files);
			// While the manager is busy, a fresh start recomputes expandability and a recreation
			// keeps the bundle's values; progress shows only while the manager is expanding.
			if (Radio165761_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		
		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		AppUtils.init(this);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Entries use info.position as the item id, and onContextItemSelected adds listOffset back.
	 * The ringtone entry also needs hasPhone(); with the field values set in this class, only
	 * track info and share appear.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6,  info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhone())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog 3 is the indeterminate progress shown while track info loads; dialog 2 inflates the
	 * info view and keeps it in trackInfoView, which onPrepareDialog fills and onSaveInstanceState
	 * reads for the scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 3:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new QueueCancelLoadingDialogListener(this));
				break;
			}
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new QueuePlayDialogClickListener(this))
					.setOnCancelListener(new QueuePlayDialogCancelListener(this))
					.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a progress request that
		// arrived before the menu existed is applied here.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info load, drops the service reference and clears both drawables of the
	 * background image.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (trackInfoLoader != null)
		{
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		gettingTrackInfoItem = null;

		this.audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A negative index is ignored, but the superclass still receives the click.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = position + listOffset;
		if (index >= 0)
			playTrackAt(index);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.stop:
			{
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				handled = true;
				break;
			}
			// The scroll position is saved first so the refreshed list can return to it.
			case R.id.refresh:
				savePreferences();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// The shuffle items leave handled false, so after changing the order they also pass
			// through ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
			default:
				break;
		}
		if (!handled)
		{
			if (!ActionBarHelper.handleOptionsItem(this, item))
				handled = super.onOptionsItemSelected(item);
			else
				handled = true;
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving here keeps the list position that refreshListAdapter restores later.
		savePreferences();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each section shows only when its text is non-empty, else its heading, line and
	 * text are hidden. For dialog 3 the load for gettingTrackInfoItem starts here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posting to the view runs the scroll task later on the UI thread,
							// after the current work.
							scrollView.post(new QueueScrollToPositionTask(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			AudioItem audioItem = gettingTrackInfoItem;
			if (audioItem != null)
			{
				// Streams reload metadata from the server only when hasNewHtml reports a new URL;
				// otherwise the result is shown with LoadResult.empty().
				if (audioItem.getPlayerType().isStream())
				{
					String url = audioItem.getUri();
					if (hasNewHtml(url))
					{
						// Reload from server.
						gettingTrackInfoItem = audioItem;
						QueueTrackErrorListener callback = new QueueTrackErrorListener(this, audioItem);
						MetadataTask task = new MetadataTask(callback);
						trackInfoLoader = task;
						task.execute(url);
					}
					else
					{
						// Show previous HTML.
						showTrackInfo(audioItem, LoadResult.empty());
					}
				}
				else
				{
					gettingTrackInfoItem = audioItem;
					QueueTrackInfoCallback callback = new QueueTrackInfoCallback(this, audioItem);
					if (audioItem.isAsset())
					{
						AssetLoadTask task = new AssetLoadTask(callback);
						trackInfoLoader = task;
						try
						{
							String fileName = audioItem.getUri();
							// Asset names are resolved against the playlist folder. Example:
							// folder radio and URI a.mp3 open radio/a.mp3; a failed open clears
							// the loading state and posts QueueShowTrackTask instead.
							String dir = playlist != null ? playlist.getFolder() : null;
							if (dir != null && !"".equals(dir))
								fileName = dir + "/" + fileName;
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							task.execute(afd);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							trackInfoLoader = null;
							gettingTrackInfoItem = null;
							if (mainHandler != null)
								mainHandler.post(new QueueShowTrackTask(this, audioItem));
						}
					} 
					else
					{
						StreamLoadTask task = new StreamLoadTask(callback);
						trackInfoLoader = task;
						task.execute(audioItem.getUri());
					}
				}
			}
			else
			{
				// Without an item to load, a toast task is posted.
				if (mainHandler != null)
					mainHandler.post(new QueueToastTask(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists the manager's stored status decides the reload: EXPANDED expands
	 * again and SAVED loads with a 24-hour maximum age.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Radio165761_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (playlistStatus == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// Picked up and applied once by onResume.
		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// List state goes both into listState and the bundle; the info dialog's scroll offset is
		// written only while that flag is set and the view exists. The keys match the ones
		// onCreate reads.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null)
			bundle.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		bundle.putString("LastBad7Html", lastHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", progressPending);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		LifecycleHelper.onStart(this);

		ActionBar bar = getSupportActionBar();
		ActionBarHelper.updateActionBar(bar, themeId);
		playerType = PodcastPreferences.getPlayerType(this);

		// Attach to AudioService.
		if (!serviceConnected && !bindRequested)
		{
			// Binding only when neither flag is set keeps one binding per start; bindRequested
			// stays set until onStop unbinds.
			bindRequested = true;
			Intent intent = new Intent("com.calteto.bladi.nouvelle.version.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, matching onStop, which
		// unregisters it and clears the field.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED");
			filter.addAction("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED");
			filter.addAction("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED");
			filter.addAction("com.calteto.bladi.nouvelle.version.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio165761$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio165761$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.calteto.bladi.nouvelle.version.Radio165761.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio165761$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

		// Show current progress.
		updateNowPlayingUi();
	}

	/**
	 * Saves the playlist unless the manager is already saving it. Unbinding happens for a
	 * live or pending connection, and bindRequested is reset so the next onStart binds again.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Save the playlist if we're not already saving it.
		if (playlistExpandable && !Radio165761_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		// A running cache sync task is cancelled on every stop.
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Detach from AudioService.
		if (serviceConnected || bindRequested)
		{
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cached views are dropped and looked up again after restart. hideRefreshProgress also
		// clears progressPending.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
