/*
 * Runs a radio playlist screen: a list of tracks with play, pause and stop controls, a now-playing
 * title, an elapsed-time label and a track-info dialog. The playlist is built from resource
 * arrays, either here or by the Radio165764_PlaylistManager service, which answers LOAD, EXPAND
 * and SAVE intents with broadcasts handled by Radio165764$PlaylistManagerReceiver. Playback is
 * delegated to AudioService: onStart binds it and registers three receivers, onStop saves the
 * playlist, unbinds and unregisters them. Commands go out as startService intents and state
 * changes come back through Radio165764$AudioServiceReceiver. The static helpers give those
 * receivers access to private methods and fields.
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

public class Radio165764 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop set it to null, and
     * refreshNowPlaying rewrites the title only while it is null, so the title is refreshed after
     * a new track starts or after a restart.
     */
    private TextView titleView;
    TextView timeView;
    /**
     * Read and written by the receivers. onStop drops it; resetPosition looks it up again, but a
     * POSITION_CHANGED broadcast without it only updates the time label.
     */
    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * No method in this class changes these five flags. With these values the context menu offers
     * only Share and Track info, and onCreateOptionsMenu removes the share action.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = false;
    /**
     * The item whose track info is being fetched. It is saved under "GettingTrackInfo" and its
     * presence after a restore counts as a fetch in progress; postTrackInfo and clearPendingItem
     * reset it.
     */
    AudioItem pendingItem;
    /**
     * The running track-info load task, kept so onDestroy can cancel it.
     */
    LoadTask infoTask;
    /**
     * Compared with a stream URI by isNewTrack: a stream whose URI equals it gets an empty result
     * instead of a new metadata fetch. Saved and restored with the instance state.
     */
    volatile String lastHtml;
    /**
     * Track-info texts filled by applyTrackInfo, shown by dialog 2 in onPrepareDialog and saved
     * across restarts; an empty or null one hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's description. Captured in onSaveInstanceState only while
     * the dialog shows and restored as 0 when absent; resetScrollY also sets it to 0.
     */
    int scrollY;
    private View trackInfoView;
    boolean cacheServiceBound;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper only in that case.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Added to a list row position to get the playlist index. Nothing here changes it, so row 5
     * maps to item 5.
     */
    private int offset;
    private Toast toast = null;
    private Radio165764$PlaylistManagerReceiver playlistReceiver;
    /**
     * bound is read here to decide between binding and refreshing; bindRequested is set just
     * before bindService so onStart and playTrack don't bind twice, and onStop clears both.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    private Radio165764$AudioServiceReceiver audioServiceReceiver;
    private Radio165764$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Null until a connection is reported and again after onDestroy; most methods check it before
     * sending commands.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    boolean blinkVisible = false;
    /**
     * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu replays
     * it once the item is found. Saved as "StartProgressWhenActionReady".
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; true for playlists the manager loads and
     * expands.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    /**
     * Mirror of the title text, written by every setTrackTitle call even when the title view is
     * missing, and saved as "StatusText".
     */
    String statusText;
    private boolean playlistExpandable;
    /**
     * Created with the activity, so it runs posted runnables on the thread that built the
     * activity, the one its UI uses.
     */
    private final Handler handler = new Handler();
    boolean showingTrackInfo;
    /**
     * onCreate resets it to false. setupListAdapter starts the first track when it is true and
     * clears it once the playlist and service are both present.
     */
    boolean refreshPending;
    Playlist playlist;
    private PlaylistCacheSyncTask cacheSyncTask;
    CacheStore cacheStore;
    /**
     * Shared by every instance; onCreate asks it for the "classic" action bar style.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;
    /**
     * List view state saved in onSaveInstanceState and onRestoreInstanceState, applied and cleared
     * in onResume.
     */
    private Parcelable listState;
    /**
     * -1 until onCreate reads the display's rotation.
     */
    private int rotation = -1;

    private static boolean debugEnabled = true;

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void attachListAdapter(Radio165764 radio, ListView view) {
        radio.setupListAdapter(view);
    }

    static void applyTrackInfo(Radio165764 radio, AudioItem item, LoadResult result) {
        // Compared by reference, so only the exact instance returned by LoadResult.empty() counts
        // as empty; any other result fills the stream details.
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A song title is appended after a blank line; for example item "Station" and song
            // "Tune" give "Station", an empty line, then "Tune". Without one the title is the
            // item's title alone.
            if (result.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
            }
            else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator: online when getStatus() is
            // non-zero and offline at zero, then current and unique listeners, peak, max and
            // bitrate from their format strings.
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
                    Integer.valueOf(result.getBitrate()))).toString();
        }
        else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on every path, so dialog 2 hides those sections; the
        // description always comes from the item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    // Fixed configuration flags
    static boolean shouldResetTitle() {
        return false;
    }

    static boolean hasControls() {
        return true;
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static boolean hasCacheControls() {
        return false;
    }

    /**
     * The receivers apply this to every playlist they load or expand, so repeat returns to OFF
     * after each load.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for it.
     */
    static boolean isCached(Radio165764 radio, String uri) {
        return radio.cacheService != null && uri != null && uri.length() > 0
                && new File(radio.cacheService.getFilePath(uri)).exists();
    }

    static void dispatchTrackInfo(Radio165764 radio, AudioItem item, LoadResult result) {
        radio.postTrackInfo(item, result);
    }

    // Bring the given playlist in line with the one the audio service is playing
    static void syncServicePlaylist(Radio165764 radio, Playlist newPlaylist) {
        // Does nothing without a bound service or without a playlist to sync.
        if (radio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A service with no playlist skips the matching below and simply takes the new one at
            // the end.
            if (servicePlaylist != null) {
                Playlist.reset();
                // The comparison uses the activity's playlist, which the receivers set to
                // newPlaylist before calling. When it fails and the service's playlist isn't the
                // same as the new one, the method returns before anything reaches the service.
                if (!servicePlaylist.matches(radio.playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is used unless it is -1 or points at a different
                    // item than the one playing. Then the playing item is looked up in the new
                    // playlist, first as an item and then by URI; for example an item the service
                    // lists at 4 but now found at row 7 gives 7.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 ||
                        !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
                                            radio.audioService.getCurrentItem())) {
                        AudioItem oldItem = radio.audioService.getCurrentItem();
                        if (oldItem != null) {
                            trackIndex = newPlaylist.indexOf(oldItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(oldItem.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes over the service's playback state, whether or not the
                // index was matched.
                newPlaylist.setPlaybackState(radio.audioService.getState());
            }
            // Every path that gets here hands the new playlist to the service and refreshes it.
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refresh();
        }
    }

    static void showPlayPause(Radio165764 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    static boolean checkNewTrack(Radio165764 radio, String path) {
        return radio.isNewTrack(path);
    }

    /**
     * Returns 0 so a caller can use the reset value in an expression; clearPendingItem,
     * clearInfoTask, clearRefreshPending and clearCacheStore likewise return the value they store.
     */
    static int resetScrollY(Radio165764 radio) {
        radio.scrollY = 0;
        return 0;
    }

    static AudioItem clearPendingItem(Radio165764 radio) {
        radio.pendingItem = null;
        return null;
    }

    static LoadTask clearInfoTask(Radio165764 radio) {
        radio.infoTask = null;
        return null;
    }

    /**
     * Does nothing when the ticker is null; stopTimer undoes it.
     */
    static void startTimer(Radio165764 radio) {
        if (radio.blinkTicker != null) {
            radio.blinkTicker.start();
        }
    }

    static void showTime(Radio165764 radio, String timeText) {
        radio.setTimeText(timeText);
    }

    /**
     * Looks the seek bar up again if onStop dropped it, then rewinds both the bar and the label to
     * zero.
     */
    static void resetPosition(Radio165764 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Needs both the timer and the time label. The label is made visible whenever the timer
     * stops.
     */
    static void stopTimer(Radio165764 radio) {
        if (radio.blinkTicker != null && radio.timeView != null) {
            radio.blinkTicker.stop();
            radio.timeView.setVisibility(View.VISIBLE);
        }
    }

    static void playFirstTrack(Radio165764 radio) {
        radio.playTrack(0);
    }

    static boolean clearRefreshPending(Radio165764 radio) {
        radio.refreshPending = false;
        return false;
    }

    static CacheStore clearCacheStore(Radio165764 radio) {
        radio.cacheStore = null;
        return null;
    }
    
    /**
     * Builds "title (artist, album, year)" with only the present parts, e.g. title "Song", artist
     * "A", no album and year "1999" give "Song (A, 1999)". A web link adds a space and its URI. An
     * item without a title falls back to its URI, and an empty result or null item returns ""
     * instead of the listening_to text.
     */
    private String buildNowPlayingText(AudioItem item) {
        String trackText = "";
        if (item != null) {
            trackText = item.getTitle();
            if (trackText != null && trackText.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    trackText += " (";
                    if (hasArtist) {
                        trackText += artist;
                        if (hasAlbum) {
                            trackText += ", " + album;
                        }
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        trackText += album;
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        trackText += year;
                    }
                    trackText += ")";
                }
                if (item.isWebLink()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += item.getUri();
                }
            }
            else {
                trackText = item.getUri();
                if (trackText != null && trackText.length() > 0) {
                    trackText = item.getUri();
                }
                else {
                    trackText = "";
                }
            }
        }
        return trackText.length() > 0 ? getString(R.string.listening_to, trackText) : "";
    }
    
    /**
     * Checks in order: external storage mounted, a playlist, a valid index, a non-stream item, and
     * for ringtones a phone radio; each failure shows its own long toast. Only when all pass is
     * SetRingtoneService started with the item, the playlist folder and the type.
     */
    private void setRingtone(int itemIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(itemIndex)) ?
                    playlist.getItem(itemIndex) : null;
                if (item != null) {
                    PlayerType source = item.getPlayerType();
                    // Live streams are refused for every ringtone type.
                    if (source.isStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                getRingtoneTypeName(ringtoneType)),
                                       Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Set the ringtone in a background service
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_FOLDER",
                                      playlist.getFolder());
                        intent.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_TYPE",
                                      ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                getRingtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, both handled by
     * Radio165764$PlaylistManagerReceiver; the max age limits how old a cached file it accepts.
     */
    private void requestPlaylistLoad(long maxAgeMilliSecs) {
        // Ask the playlist manager to load the playlist
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.action.LOAD", 
                                   null, this, Radio165764_PlaylistManager.class);
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", 
                        "Radio165764_playlist.json");
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMilliSecs);
        startService(intent);
    }
    
    private void setupListAdapter(ListView theList) {
        // Set the list adapter
        if (theList != null) {
            // The first call creates the adapter; later calls only swap in the current playlist so
            // the list keeps its adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                               R.layout.audio_list_row_radio165764));
            }
            else {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            
            // Restores the first visible row and its top offset written by savePlaybackState, 0
            // and 0 when nothing was saved.
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null) {
                // Get previous scroll position
                int listIndex = sharedPreferences.getInt("listIndex", 0);
                int listTop = sharedPreferences.getInt("listTop", 0);
                
                // Scroll to same position as we were last time
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // Auto-start happens only when refreshPending is set and both the playlist and the
            // service are available. The flag is cleared even when nothing starts.
            if (refreshPending && playlist != null && audioService != null) {
                // The first track starts when the service is idle, or paused on a different
                // playlist; a paused service on this playlist keeps its track. Either way the flag
                // is cleared.
                boolean usingThisPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle() ||
                    (audioService.isPaused() && !usingThisPlaylist)) {
                    // Start the playlist from the first track
                    playTrack(0);
                }
                refreshPending = false;
            }
        }
    }
    
    /**
     * Clears the fetch state before posting, so a state save after this point no longer records a
     * fetch in progress; InfoPoster then runs on the handler's thread.
     */
    private void postTrackInfo(AudioItem item, LoadResult loadResult) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new InfoPoster(this, item, loadResult));
        }
    }
    
    /**
     * Applies the order to the activity's playlist and the service's, which may be the same
     * object, then stores its name as "PLAYLIST_MODE". commit writes synchronously before the
     * toast.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(shuffleMode);
        }
        Playlist currentPlaylist = (audioService != null) ?
             audioService.getPlaylist() : null;
        if (currentPlaylist != null) {
            currentPlaylist.setPlayOrder(shuffleMode);
        }
        
        SharedPreferences sharedPreferences =
            getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity",
                                 Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                                 shuffleMode.name());
                editor.commit();
            }
        }
        
        // Show a toast with the new shuffle mode
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Same pattern as setShuffleMode: the service gets the mode directly, the playlist too, and
     * the name is stored as "REPEAT_MODE".
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        
        SharedPreferences sharedPreferences =
            getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity",
                                 Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                                 repeatMode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    private void updatePlayPauseButtons(boolean playing) {
        // Shows pause only when the caller says playing and the service is playing this playlist;
        // otherwise play is shown. Each button is looked up lazily and one of the two is hidden.
        playing = (playing && isPlayingPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);                       
            }
        }
    }
    
    private boolean isNewTrack(String path) {
        // A null path counts as not new, so it never starts a metadata fetch.
        return (path != null && !path.equals(lastHtml));
    }
    
    /**
     * The list adapter must already be set, since the item is read from it; setupListAdapter does
     * that. Without a service only the playlist's current index moves.
     */
    private void playTrack(int trackNumber) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackNumber);
        }
        AudioItem item =
            (AudioItem)getListAdapter().getItem(trackNumber);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // The play intent carries the chosen index in TRACK_INDEX. titleView is dropped so
            // refreshNowPlaying, run here or after binding, writes the new title.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                       audioService.getClass());
            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX",
                            trackNumber);
            startService(intent);
            titleView = null;
        
            // When not yet bound, the same play intent is used to bind; otherwise the controls
            // refresh at once.
            if (!bound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // Update view
                refreshNowPlaying();
            }
        }
    }
    
    private void showToast(String displayText) {
        if (displayText != null && displayText.length() > 0) {
            // One Toast is reused, so quick messages replace each other's text instead of
            // queueing.
            if (toast == null) {
                toast = Toast.makeText(this, "",  Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(displayText);
                toast.show();
            }
        }
    }
    
    /**
     * Accepts only the three RingtoneManager types and throws IllegalArgumentException for any
     * other value.
     */
    private String getRingtoneTypeName(int type) {
        String name = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
        
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }
    
    private void setTimeText(String timeText) {
        if (timeView == null) {
            timeView = (TextView)findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(timeText);
        }
    }
    
    /**
     * statusText is updated even when the title view is missing, so the saved state keeps the
     * latest title.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(trackTitle);
        }
    }
    
    /**
     * Unlike the non-expandable branch in onCreate, the playlist is built from the path alone and
     * the four resource arrays travel in the EXPAND intent. It is handed to the manager through
     * setCurrentPlaylist; the result returns as PLAYLIST_EXPANDED or ERROR, and
     * SAVE_AFTER_EXPANDING asks for a save afterwards.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.action.EXPAND", 
                                   null, getApplicationContext(), Radio165764_PlaylistManager.class);
        Playlist newPlaylist =
                new PlaylistExpander(this).setPath("Radio165764/radio_playlist_584245_554039_165764").
        setExpandPolicy(ExpandPolicy.AUTOMATIC).
        setPlayOrder(getShuffleMode()).
        setRepeatMode(RepeatMode.OFF).
        setOwner(getClass().getName()).
        build();        
        if (newPlaylist != null) {
            Radio165764_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID", 
                            R.array.Radio165764_track_files);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID", 
                            R.array.Radio165764_track_titles);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                            R.array.Radio165764_track_descriptions);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                            R.array.Radio165764_track_types);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", 
                            "Radio165764_playlist.json");
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(intent);
            showProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
            setupListAdapter(getListView());
        }
    }
    
    /**
     * Order of preference: the activity's playlist, then the service's order, then SEQUENTIAL when
     * neither exists.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                shuffleMode = audioService.getPlayOrder();
            }
            else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }
    
    /**
     * Stores the first visible row and its top edge, which is negative when partly scrolled off,
     * e.g. row 12 with 30 pixels hidden saves 12 and -30. With a playlist it also stores the
     * playback state name and current index.
     */
    private void savePlaybackState() {
        // Save position in list
        int listIndex = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int listTop = (topView == null ? 0 : topView.getTop());
        
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState",
                                     playlist.getPlaybackState().name());
                    editor.putInt("currentTrack",
                                  playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only when the service is bound, a playlist exists and the service's playlist is the
     * same as it; the receivers and most controls depend on this.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist()));
    }
    
    private boolean hasTelephony() {
        // Defaults to true when no TelephonyManager is available; only a reported PHONE_TYPE_NONE
        // turns it off.
        boolean has = true;
        TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                has = false;
            }
        }
        return has;
    }
    
    /**
     * Text comes from the service's now-playing title, skipping the no_track placeholder, plus a
     * web link's URI. Without a service track it comes from the playlist's current item. If still
     * empty, the theme name is used in the listening_to text.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && 
                !trackTitle.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to,
                                           trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isWebLink()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0) {
            String stationTitle = ActionBarHelper.getThemeName(this, themeId);
            nowPlayingText = getString(R.string.listening_to, stationTitle);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    }
    
    /**
     * Without a refresh item the request is remembered in progressPending for onCreateOptionsMenu.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }
    
    /**
     * Clears the spinner and any pending request.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
     * Acts only while the service is playing this playlist. The time label shows the service
     * position, or 0:00 when it reports -1 or has no track, and the buttons follow isPlaying.
     */
    final void refreshNowPlaying() {
        // Refresh "now playing" controls
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    setTimeText("0:00");
                }
                // While playing, timeTick is posted one second later on the time label, which
                // setTimeText has just looked up.
                if (audioService.isPlaying()) {
                    if (timeView != null) {
                        timeView.postDelayed(timeTick, 1000);
                    }
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * The manager receives the playlist through setCurrentPlaylist rather than in the intent, so
     * the static must be set before the SAVE intent is sent.
     */
    final void savePlaylist() {
        // Ask the playlist manager to save the playlist
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.action.SAVE", 
                                   null, this, Radio165764_PlaylistManager.class);
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", 
                        "Radio165764_playlist.json");
        Radio165764_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
        // LifecycleHelper is told before the superclass handles the key.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.indicator_shuffle_box) {
                // Shuffle
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                                   getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                                   getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:                           
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                      getString(R.string.repeating_current_song));
                        break;
                    
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                      getString(R.string.repeating_all_songs));
                        break;
                    
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                      getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }                        
            }
            else if (id == R.id.next) {
                // When the service plays this playlist the step is sent to it; otherwise the
                // playlist moves its own index and the rows are redrawn, with no playback.
                if (isPlayingPlaylist()) {
                    Intent intent =
                        new Intent(audioService.getNextAction(), null, this,
                                   audioService.getClass());
                    startService(intent); 
                }
                else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent =
                        new Intent(audioService.getPreviousAction(), null, this,
                                   audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.stop) {
                // Stop
                if (audioService != null) {
                    Intent intent =
                        new Intent(audioService.getStopAction(), null, this,
                                   audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                // Pause
                if (audioService != null) {
                    Intent intent =
                        new Intent(audioService.getPauseAction(), null, this,
                                   audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.play) {
                // Play
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent =
                        new Intent(audioService.getPlayAction(), null, this,
                                   audioService.getClass());
                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX",
                                    (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE",
                                    3);
                    startService(intent);
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        // Item ids are list positions, so offset turns them into playlist indexes; an id of -1
        // goes straight to the superclass.
        int id = item.getItemId();
        if (id != -1) {
            int itemIndex = id + offset;
        
            switch (item.getGroupId()) {
                case 1:
                    // Set ringtone
                    if (ringtoneEnabled) {
                        setRingtone(itemIndex,
                                    RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                
                case 2:
                    // Set notification sound
                    if (notificationEnabled) {
                        setRingtone(itemIndex,
                                    RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                
                case 3:
                    // Set alarm sound
                    if (alarmEnabled) {
                        setRingtone(itemIndex,
                                    RingtoneManager.TYPE_ALARM);
                    }
                    break;
            
                case 4:
                    // Share
                    if (shareEnabled) {
                        Intent intent = null;
                        // Builds the same text as the share action but for the chosen row, falling
                        // back to the theme name when the item yields no text.
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(itemIndex);
                            if (item2 != null) {
                                String nowPlayingText = buildNowPlayingText(item2);
                                if (nowPlayingText.length() == 0) {
                                    String stationTitle =
                                        ActionBarHelper.getThemeName(this, themeId);
                                    nowPlayingText = 
                                        getString(R.string.listening_to, stationTitle);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                           Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
            
                case 6:
                    // Track info
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(itemIndex);
                        if (item2 != null) {
                            // Shows dialog 3, whose onPrepareDialog starts the fetch for
                            // pendingItem.
                            pendingItem = item2;
                            showDialog(3);
                        }
                    }
                    break;
            
                case 11:
                    // Cache and start
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(itemIndex);
                        if (item2 != null) {
                            // Only downloadable, non-stream items are cached. A bound cache
                            // service is called directly; otherwise a DOWNLOAD intent starts it,
                            // with AUTOPLAY true for group 11 and false for group 12.
                            if (item2.isDownloadable() && !item2.getPlayerType().isStream()) {
                                if (cacheService != null) {
                                    cacheService.download(item2.getUri(),
                                                          false, true);
                                }
                                else{
                                    Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", 
                                                               null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", 
                                                    item2.getUri());
                                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", 
                                                    true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
            
                case 12:
                    // Cache
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(itemIndex);
                        if (item2 != null) {
                            if (item2.isDownloadable() && !item2.getPlayerType().isStream()) {
                                if (cacheService != null) {
                                    cacheService.download(item2.getUri(),
                                                          false, false);
                                }
                                else{
                                    Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", 
                                                               null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", 
                                                    item2.getUri());
                                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", 
                                                    false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
            
                case 13:
                    // Stop caching
                    if (playlist != null) {
                        // Cancelling needs a bound cache service; without one the request is
                        // dropped.
                        if (cacheService != null) {
                            AudioItem item2 = playlist.getItem(itemIndex);
                            if (item2 != null) {
                                cacheService.cancelDownload(item2.getUri());
                            }
                        }
                    }
                    break;
            
                case 14:
                    // Play
                    playTrack(itemIndex);
                    break;
            
                case 15:
                    // Play
                    playTrack(itemIndex);
                    break;
            
                case 16:
                    // Pause
                    if (audioService != null && playlist != null &&
                        playlist.isSameAs(audioService.getPlaylist())) {
                        // Pause and stop act only on the playing playlist's current row, after
                        // refreshing the service and turning off autoplay.
                        if (playlist.isCurrentIndex(itemIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent =
                                new Intent(audioService.getPauseAction(), null, this,
                                           audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
            
                case 17:
                    // Stop
                    if (audioService != null && playlist != null &&
                        playlist.isSameAs(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(itemIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent =
                                new Intent(audioService.getStopAction(), null, this,
                                           audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
            
                case 18:
                    // Reset
                    if (audioService != null && playlist != null) {
                        boolean updateList = false;
                        // On the playing playlist's current row the service position is rewound
                        // too. In every branch the cached progress is reset to 0 when the cache
                        // service is bound, and the rows are redrawn only when something changed.
                        if (playlist.isSameAs(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(itemIndex)) {
                                audioService.refresh();
                                audioService.setAutoPlay(false);
                                audioService.resetPosition();
                                if (cacheService != null) {
                                    cacheService.setProgress(
                                        playlist.getUri(itemIndex), 0);
                                }
                                updateList = true;
                            }
                            else if (cacheService != null) {
                                cacheService.setProgress(
                                    playlist.getUri(itemIndex), 0);
                                updateList = true;
                            }
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(
                                playlist.getUri(itemIndex), 0);
                            updateList = true;
                        }
                        if (updateList) {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
            
                case 19:
                    // Delete
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(itemIndex);
                        if (item2 != null) {
                            // Deletion goes through the bound cache service, or a DELETE intent
                            // when it isn't bound.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(item2.getUri());
                            }
                            else{
                                Intent intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DELETE", 
                                                           null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", 
                                                item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
            
                // Unknown groups go to the superclass, which decides handled.
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the radio controls into their stub
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id instead of giving it the stub's.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView controlsTitle = (TextView)controls.findViewById(R.id.track_title);
                if (controlsTitle != null) {
                    // A colour that fails to parse keeps the layout's colour instead of failing
                    // onCreate.
                    try {
                        controlsTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default colour
                    }
                }
            }
        }
        
        // Associate the play/pause/stop buttons
        // with their click handlers
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        // Resolved only once, so a value already set is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio165764_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        
        // Get state that was restored from previous occurrence
        // of this view
        boolean gettingTrackInfo = false;
        // Restores what onSaveInstanceState wrote; a saved pending item counts as a track-info
        // fetch in progress for the load request below.
        if (savedInstanceState != null) {
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (pendingItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle also puts the saved text in the title view inflated above.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Load playlist
        refreshPending = false;                
        // When the manager is idle, an expandable playlist is loaded through it and installed
        // later by the receiver; otherwise the playlist is built here from the four resource
        // arrays and shown at once.
        if (!Radio165764_PlaylistManager.isLoadingOrExpanding(this)) {
            // Work out whether the playlist can be expanded
            playlistExpandable = 
                Playlist.isExpandable(
                    this, R.array.Radio165764_track_types,
                    R.array.Radio165764_track_files);
            if (playlistExpandable) {
                // Expandable playlists get a refresh action
                needRefreshAction = true;
                
                // Max age is 86400000 ms, one day, unless the track-info dialog was showing or a
                // fetch was pending, in which case 0 is passed.
                requestPlaylistLoad((!showingTrackInfo && !gettingTrackInfo) ? 
                    86400000L : 0L);
            }
            else {                    
                // Expand the playlist
                Playlist newPlaylist =
                    new PlaylistExpander(this).setPath("Radio165764/radio_playlist_584245_554039_165764").
                setResources(this, R.array.Radio165764_track_files, 
                                  R.array.Radio165764_track_titles, 
                                  R.array.Radio165764_track_descriptions, 
                                  R.array.Radio165764_track_types).
                setExpandPolicy(ExpandPolicy.AUTOMATIC).
                setPlayOrder(getShuffleMode()).
                setRepeatMode(RepeatMode.OFF).
                setOwner(getClass().getName()).
                build();
                playlist = newPlaylist;

                setupListAdapter(listView);
            }
        }
        else {
            // The manager is still busy from an earlier instance: a fresh start recomputes the
            // flags, a restore keeps the saved ones, and a running expansion shows progress again
            // until its broadcast arrives.
            if (savedInstanceState == null) {
                // Check for expandability
                playlistExpandable =
                    Playlist.isExpandable(
                        this, R.array.Radio165764_track_types,
                        R.array.Radio165764_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio165764_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }     
        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        AppUtils.init(this);

        // Remember the current orientation
        Display display =
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        
        // Add items to the menu during a long click on one of the rows.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Menu item ids are the row position, not the playlist index, so onContextItemSelected
        // adds offset again. No items are added when the row has no valid track.
        int itemIndex = info.position + offset;
        boolean validTrack = (playlist != null && playlist.isValidIndex(itemIndex));
        if (validTrack) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Group 6 opens the track-info fetch; groups 1 to 4 follow the feature flags, and
                // ringtone also needs a phone radio.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // Only offer the ringtone option when telephony is available
            if (ringtoneEnabled) {
                if (hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Dialog 2 shows the track info, dialog 3 is the progress shown while it loads, and
            // dialog 0 comes from DialogFactory.
            case 2:
               LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(
                    R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                    setTitle(R.string.track_info_dialog_title).
                    setView(trackInfoView).
                    setPositiveButton(android.R.string.ok,
                        new TrackInfoOkListener(this)).
                    setOnCancelListener(new TrackInfoCancelListener(this)).
                    create();
                break;

            case 3:
                // Cancelling this dialog is handled by ProgressCancelListener2.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);  
                progressDialog.setOnCancelListener(new ProgressCancelListener2(this));
                break;
                
            case 0:
                dialog = DialogFactory.create(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }       
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share action gets a provider with its history file and a fresh share intent only
        // when shareVisible is set; otherwise the item is removed.
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = 
                    (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            } 
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // With a refresh action the item is kept and any progress requested before the menu
        // existed is shown now; otherwise the item and the field are removed.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        // cancel(true) allows the running fetch to be interrupted; the field is then cleared.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        // Removing both drawables drops the view's hold on the background image loaded in
        // onCreate.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView theList, View view, int position, long id) {
        // Play
        int itemIndex = position + offset;
        // With offset 0 the row position is the playlist index; a negative result is ignored,
        // though the superclass is still called.
        if (itemIndex >= 0) {
            playTrack(itemIndex);
        }
        super.onListItemClick(theList, view, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.stop) {
            // Stop
            if (audioService != null) {
                Intent intent =
                    new Intent(audioService.getStopAction(), null, this,
                               audioService.getClass());
                startService(intent);
            }
            handled = true;
        }
        else if (id == R.id.refresh) {
            // Refresh
            savePlaybackState();
            expandPlaylist();
            handled = true;
        }
        else if (id == R.id.share) {
            // Share
            Intent intent = buildShareIntent();
            startActivity(intent);
            handled = true;
        }
        else if (id == R.id.shuffle_mode_on) {
            // Shuffle
            setShuffleMode(PlayOrder.SHUFFLE, null);
        }
        else if (id == R.id.shuffle_mode_off) {
            // Sequential
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
        }
        else if (id == R.id.repeat_mode_off) {
            // Disable repeat
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        }
        else if (id == R.id.repeat_mode_single) {
            // Repeat single track
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        }
        else if (id == R.id.repeat_mode_all) {
            // Repeat all tracks
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        }
        else if (id == R.id.goto_current_track) {
            // Goto current track
            // This item always shows the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track,
                           Toast.LENGTH_LONG).show();
            handled = true;
        }
        // Shuffle items, and repeat items when there is no playlist, stay unhandled here and go to
        // ActionBarHelper, then the superclass.
        if (!handled) {
            handled =
                (ActionBarHelper.handleOptionsItem(this, item) ||
                    super.onOptionsItemSelected(item));
        }
        return handled;
    }
    
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Saving on every pause keeps the scroll position and player state current in the
        // preferences.
        savePlaybackState();

        configChanging = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Dialog 2 is filled only while showingTrackInfo is set and the view built in
            // onCreateDialog exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText =
                    (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                    else {
                        titleText.setText(trackInfoTitle);
                    }
                }
                // Artist, album, year, stream stats and description follow one rule: a null or
                // empty value hides its heading, divider and text, a non-empty one fills and shows
                // them.
                View heading =
                    trackInfoView.findViewById(R.id.artist_heading);
                View line =
                    trackInfoView.findViewById(R.id.artist_line);
                TextView textView =
                    (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView =
                    (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView =
                    (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() == 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView =
                    (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                heading =
                    trackInfoView.findViewById(R.id.description_heading);
                line =
                    trackInfoView.findViewById(R.id.description_line);
                textView =
                    (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
          
                        // Restore the scroll position of the description
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue rather than run now, so the
                            // description text set above is in place first.
                            scrollView.post(new ScrollToRunnable165764(this, scrollView));
                        }          
                    }
                }
            }
        }
        else if (id == 3) {
            AudioItem item = pendingItem;
            if (item != null) {
              PlayerType source = item.getPlayerType();
              // A stream is fetched with MetadataTask only when its URI differs from lastHtml; a
              // repeated URI posts LoadResult.empty() at once without a fetch.
              if (source.isStream()) {
                String path = item.getUri();
                if (isNewTrack(path)) {
                    pendingItem = item;
                    TrackLoadListener165764 listener =
                        new TrackLoadListener165764(this, item);
                    MetadataTask task = new MetadataTask(listener);
                    infoTask = task;
                    task.execute(path);
                }
                else {
                    LoadResult loadResult = LoadResult.empty();
                    postTrackInfo(item, loadResult);
                }
              }
              else {
                  // Set again so a state save during the fetch records the item.
                  pendingItem = item;
                  TrackInfoCallback165764 infoCallback =
                      new TrackInfoCallback165764(this, item);
                  if (item.isAsset()) {
                      AssetLoadTask task = new AssetLoadTask(infoCallback);
                      infoTask = task;
                      
                      // Get the file descriptor of this asset
                      try {
                          String trackFile = item.getUri();
                          String folder = playlist != null ? playlist.getFolder() : null;
                          String path = trackFile;
                          // Assets live under the playlist folder, e.g. folder "radio" and file
                          // "a.mp3" open "radio/a.mp3"; a null or empty folder opens the file name
                          // as given.
                          if (folder != null && !"".equals(folder)) {
                              path = folder + "/" + trackFile;
                          }
                          AssetFileDescriptor afd = getAssets().openFd(path);
                          task.execute(afd);
                      } catch(IOException e) {
                          // Failed to load the asset
                          e.printStackTrace();
                          // On failure the fetch state is cleared, as postTrackInfo does, before
                          // TrackInfoFailure is posted.
                          infoTask = null;
                          pendingItem = null;
                          if (handler != null) {
                              handler.post(new TrackInfoFailure(this, item));
                          }
                      }
                  }
                  else {
                      StreamLoadTask task = new StreamLoadTask(infoCallback);
                      infoTask = task;
                      task.execute(item.getUri());
                  }
              }
            }
            else if (handler != null) {
                handler.post(new InfoMissing(this));
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();   

        // Only playlists the manager handles are revisited: EXPANDED status expands again, SAVED
        // loads with the one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio165764_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else {
                    if (status == PlaylistStatus.SAVED) {
                        requestPlaylistLoad(
                            86400000L);
                }
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Held until onResume, which applies it to the list once and clears it.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Restore the ListView state (scroll position)
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the system asked for retained state; onPause sets it back to false.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is also kept in listState, so onResume can apply it if the activity
        // resumes without a restart.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Saved only while a fetch is running; onCreate treats its presence as a track-info
        // request in progress.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The description's scroll offset is written only while the info dialog is showing;
        // otherwise the key is absent and onCreate restores 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollview =
                    trackInfoView.findViewById(R.id.scrollview);
                if (scrollview != null) {
                    scrollY = scrollview.getScrollY();
                    outState.putInt("TrackInfoScrollY", scrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // These flags let a recreated activity rebuild its menu and progress state before the
        // manager reports again.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
      }
    
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        
        // Get the type of media player for this session
        playerType = PodcastPreferences.getPlayerType(this);
        
        // Bind to the audio service
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.calteto.bladi.nouvelle.version.audio.action.START", 
                                       null, this, AudioService.class);
            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // onStop unregisters and nulls each receiver, so every start registers a fresh one; the
        // null checks stop a second registration within one start.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED");
            filter.addAction("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED");
            filter.addAction("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED");
            filter.addAction("com.calteto.bladi.nouvelle.version.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Radio165764$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
          
            setRingtoneReceiver = new Radio165764$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.calteto.bladi.nouvelle.version.Radio165764.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
          
            playlistReceiver = new Radio165764$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        // Refresh now playing controls
        refreshNowPlaying();
    }
    
    @Override
    protected void onStop() {
      super.onStop();
      
      // Save the playlist in its current state (if expandable)
      if (playlistExpandable) {
          // Skipped while the manager is still saving or expanding; an expansion started by
          // expandPlaylist saves on its own.
          if (!Radio165764_PlaylistManager.isSavingOrExpanding(this)) {
              savePlaylist();
          }
      }
      
      // Cancelled with interruption allowed, then dropped.
      if (cacheSyncTask != null) {
          cacheSyncTask.cancel(true);
          cacheSyncTask = null;
      }
      
      // Disassociate from audio service
      if (bound || bindRequested) {
          unbindService(audioConnection);
          bound = false;
          bindRequested = false;
      }
      
      if (audioServiceReceiver != null) {
          unregisterReceiver(audioServiceReceiver);
          audioServiceReceiver = null;
      }
      if (setRingtoneReceiver != null) {
          unregisterReceiver(setRingtoneReceiver);
          setRingtoneReceiver = null;
      }
      if (playlistReceiver != null) {
          unregisterReceiver(playlistReceiver);
          playlistReceiver = null;
      }
      
      // Drop references to views in the activity layout
      titleView = null;
      seekBar = null;
      
      // Clears the refresh spinner and progressPending, so the next menu shows no progress unless
      // showProgress runs again.
      hideProgress();

      LifecycleHelper.onStop(this);
      }
    
    @Override
    protected void onUserLeaveHint() {
    }


    /**
     * Passed to bindService by onStart and playTrack and to unbindService by onStop.
     */
    private ServiceConnection audioConnection = new AudioConnection(this);
        
    private ServiceConnection cacheConnection = new CacheConnection(this);
    
    /**
     * Drives the time display. startTimer and stopTimer run it with BlinkRunnable165764.
     */
    PeriodicTicker blinkTicker =
        new PeriodicTicker(new BlinkRunnable165764(this));
    
    /**
     * Posted on the time label one second after refreshNowPlaying finds the service playing.
     */
    Runnable timeTick = new TimeTick(this);

}
