/*
 * Runs a radio playlist screen: a list with play, pause, stop, shuffle and repeat controls, a
 * context menu for each row, a share action and a track-info dialog. The playlist is either built
 * directly from resource arrays or, when expandable, loaded and expanded by the playlist manager
 * service, whose broadcasts come back through the playlist receiver. Playback runs in the bound
 * audio service, whose broadcasts drive the controls through the audio receiver, with
 * isPlayingPlaylist gating each update. Binding and receiver registration happen in onStart and
 * are undone in onStop, where the playlist is also saved.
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

public class Radio165760 extends SherlockListActivity
implements View.OnClickListener {
    /**
     * Name of the file the playlist manager loads from and saves to; it is sent with every LOAD,
     * EXPAND and SAVE intent.
     */
    private static final String PLAYLIST_FILENAME = "Radio165760_playlist.json";
    private static boolean defaultEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not resolved yet. onCreate fills it once from ActionBarHelper, and it then selects
     * the action bar theme and the fallback share text.
     */
    private int themeId = -1;
    private View trackInfoView;
    private PlayerType playerSource = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Together with bindRequested it decides in onStop whether unbindService is called, and onStop
     * resets both.
     */
    boolean serviceBound = false;
    /**
     * Set before each bindService call so that onStart does not bind a second time while a
     * connection is still pending.
     */
    private boolean bindRequested = false;
    /**
     * These three flags gate both the ringtone, notification and alarm context menu entries and
     * their handlers, and all three start false.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * False by default, which makes onCreateOptionsMenu remove the share item instead of attaching
     * a ShareActionProvider to it.
     */
    private boolean shareEnabled = false;
    boolean blinkVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it
     * run there and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Not assigned anywhere in this class, so it stays 0 and list positions equal playlist
     * indexes.
     */
    private int listOffset;
    private TextView titleText;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The refresh action item. It is null until the options menu is built, and also when the menu
     * has no refresh item; while it is null, showProgress defers through progressPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * Holds a progress request made before the menu existed. onCreateOptionsMenu replays it, and
     * it survives recreation through the saved state.
     */
    private boolean progressPending;
    /**
     * True when the playlist is expandable, which keeps the refresh item in the options menu.
     */
    private boolean needRefreshAction;
    AudioService audioService;
    private ServiceConnection playerConnection = new AudioServiceConnectionV2(this);
    private Radio165760$AudioServiceReceiver audioReceiver;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Parcelable listState;
    private Radio165760$SetRingtoneReceiver ringtoneReceiver;
    private Radio165760$PlaylistManagerReceiver playlistReceiver;
    private ServiceConnection cacheConnection = new CacheServiceConnectionV2(this);
    /**
     * This screen's playlist, which may be null until loading or expansion finishes. isSameAs
     * against the service's playlist tells whether the service is playing this screen.
     */
    Playlist playlist;
    private boolean playlistExpandable;
    private boolean retainingConfig;
    /**
     * onCreate resets it to false, and bindListAdapter clears it once it has acted. While it is
     * set, bindListAdapter starts the first track if the service is idle, or stopped on another
     * list.
     */
    boolean refreshPending;
    CacheStateUpdateTask2 cacheSyncTask;
    PeriodicTicker blinkTicker = new PeriodicTicker(new BlinkRunnableV2(this));
    TextView timeText;
    /**
     * Texts for the track info dialog. setTrackInfo fills them, and they are saved and restored
     * under the matching TrackInfo keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * Posted on the time label one second after refreshNowPlaying sees that the service is
     * playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnableV2(this);
    CacheStore cacheStore;
    LoadTask loadTask;
    /**
     * The last URL given for metadata. isNewHtml compares against it, and it is saved under the
     * LastBad7Html key.
     */
    volatile String lastHtml;
    SeekBar seekBar;
    /**
     * Copy of the title label's text kept by setTrackTitle. The receivers compare it with the
     * no-track string, and it is saved across recreation.
     */
    String statusText;
    /**
     * The item whose info is being fetched for dialog 3. It is saved under GettingTrackInfo and
     * cleared when the fetch completes or fails.
     */
    AudioItem pendingItem;
    /**
     * Captured in onCreate; it stays -1 when the display could not be read.
     */
    private int displayRotation = -1;

    /**
     * Builds the share text for one item, wrapped in the listening_to format unless it is empty. Example:
     * title "T", tag title "A", no album, artist "R" gives "T (A, R)". A space and the URI follow
     * when the item includes its URI in shares. A null item yields "".
     */
    private String describeTrack(AudioItem trackInfo) {
        String trackDesc = "";
        if (trackInfo != null) {
            trackDesc = trackInfo.getTitle();
            // With no title, the URI stands alone, without tag details or the web-link suffix.
            if (trackDesc == null || trackDesc.length() <= 0) {
                String s = trackInfo.getUri();
                trackDesc = s != null && s.length() > 0 ? trackInfo.getUri() : "";
            } else {
                String title = trackInfo.getTagTitle();
                String album = trackInfo.getAlbum();
                String artist = trackInfo.getArtist();
                boolean hasTitle = title != null && title.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                if (hasTitle || hasAlbum || hasArtist) {
                    trackDesc = trackDesc + " (";
                    if (hasTitle) {
                        trackDesc = trackDesc + title;
                        if (hasAlbum) {
                            trackDesc = trackDesc + ", " + album;
                        }
                        if (hasArtist) {
                            trackDesc = trackDesc + ", " + artist;
                        }
                    } else if (hasAlbum) {
                        trackDesc = trackDesc + album;
                        if (hasArtist) {
                            trackDesc = trackDesc + ", " + artist;
                        }
                    } else if (hasArtist) {
                        trackDesc = trackDesc + artist;
                    }
                    trackDesc = trackDesc + ")";
                }
                if (trackInfo.isWebLink()) {
                    if (trackDesc.length() > 0) {
                        trackDesc = trackDesc + " ";
                    }
                    trackDesc = trackDesc + trackInfo.getUri();
                }
            }
        }
        return trackDesc.length() > 0 ? this.getString(R.string.listening_to, new Object[]{trackDesc}) : "";
    }

    /**
     * Asks SetRingtoneService to make the item at a playlist position a ringtone, notification or
     * alarm sound. A long toast refuses the request instead when external storage is not mounted,
     * there is no playlist, the index gives no item, the item is a live stream, or a ringtone is
     * wanted on a device whose phone type is NONE. Any type other than the three RingtoneManager
     * constants makes soundTypeName throw while the toast text is built.
     */
    private void setTrackAsSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem trackInfo = null;
                if (this.playlist.isValidIndex(position)) {
                    trackInfo = this.playlist.getItem(position);
                }
                if (trackInfo != null) {
                    if (trackInfo.getPlayerType().isStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.soundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intentRegister = new Intent(this, SetRingtoneService.class);
                        intentRegister.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_ITEM", trackInfo);
                        intentRegister.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intentRegister.putExtra("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intentRegister);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.soundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a LOAD request to the playlist manager service for the playlist file, with
     * maxAgeMillis as the MAX_AGE_MILLISECS extra. onCreate and onRestart pass 86400000 (one day);
     * onCreate passes 0 while the track info dialog is active. The result comes back
     * asynchronously to the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches of the playlist
     * receiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.action.LOAD", null, this, Radio165760_PlaylistManager.class);
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Attaches the playlist to the list: it creates the adapter on first use and otherwise swaps
     * the adapter's playlist, then restores the scroll position stored by saveListPosition. A null
     * list view makes it a no-op. A pending refresh also turns into playback here: track 0 starts
     * when the service is idle, or is stopped while holding a different list.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio165760));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            // Both defaults are 0, so with nothing stored the list opens at the top.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int firstVisiblePosition = prefs.getInt("listIndex", 0);
                int offsetTop = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(firstVisiblePosition, offsetTop);
            }
            if (this.refreshPending && this.playlist != null && this.audioService != null) {
                boolean isCurrentList = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || this.audioService.isStopped() && !isCurrentList) {
                    this.playTrackAt(0);
                }
                // Cleared even when no track was started, so the auto-start is tried at most once
                // per request.
                this.refreshPending = false;
            }
        }
    }

    /**
     * Completion path of a track info fetch. It clears the task and the pending item, then posts
     * PrepareItemRunnableV2 so that the dialog work runs on the handler's thread.
     */
    void applyTrackInfo(AudioItem item, LoadResult result) {
        this.loadTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new PrepareItemRunnableV2(this, item, result));
        }
    }

    // Fills the track info dialog fields, adding stream statistics when metadata was found.
    void setTrackInfo(AudioItem item, LoadResult result) {
        // Compared by identity, so only the shared LoadResult.empty() instance counts as having no
        // metadata.
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title the field holds the item title, two line separators, then the song
            // title, for example "Station" + separator + separator + "Song".
            if (result.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // A status of 0 shows offline, and any other value shows online.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(result.getStatus() != 0
                    ? this.getString(R.string.metadata_status_online)
                    : this.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(result.getPeakListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(result.getMaxListeners()))).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate,
                    Integer.valueOf(result.getBitrate()))).toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are blank for these items, so onPrepareDialog hides those rows.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    // Hands the reloaded playlist to the audio service, keeping its current track where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service or a new list nothing happens. When the service has no playlist yet,
        // the new one is installed directly.
        if (this.audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = this.audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.reset();
                // When the service's list still matches the screen's playlist, the index search
                // below is skipped.
                if (!audioPlaylist.matches(this.playlist)) {
                    // A service list that neither matches nor is the same list as the new one
                    // belongs to another screen; the method returns before setPlaylist and leaves
                    // it alone.
                    if (!audioPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int currentIndex = audioPlaylist.getCurrentIndex();
                    // The service's stored index is used only if it still points at the item being
                    // played. Otherwise the current item is searched in the new list, first by
                    // identity and then by URI. Example: the service list is at index 4 but is
                    // playing X, and X sits at 2 in the new list, so the new list's index becomes
                    // 2.
                    if (currentIndex == -1 || !AudioItem.isSame(audioPlaylist.getItem(currentIndex), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            currentIndex = newPlaylist.indexOf(current);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's index as it was.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Copies the service's playback state so the new list reports the same state as
                // the list it replaces.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * Applies a play order to both the screen's list and the service's list, then stores it as
     * PLAYLIST_MODE in the shared AudioActivity preferences. The message is shown as a toast when
     * there is one; menu actions pass null to change the order silently.
     */
    private void setPlayOrder(PlayOrder order, String message) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(order);
        }
        Playlist audioPlaylist = null;
        if (this.audioService != null) {
            audioPlaylist = this.audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlayOrder(order);
        }
        SharedPreferences prefs = this.getSharedPreferences("com.calteto.bladi.nouvelle.version.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Same steps as setPlayOrder, but it goes through the service's setRepeatMode rather than its
     * playlist, and it stores REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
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
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Shows exactly one of play or pause: pause while playing, play otherwise. The flag is
     * combined with isPlayingPlaylist, so while the service plays another screen's list, this
     * screen still shows play.
     */
    void updatePlayButtons(boolean playing) {
        playing = playing && this.isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is not empty and a cache file exists for
     * it on disk.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null URL never counts as new, so no fetch starts for it, and neither does the same URL as
     * lastHtml.
     */
    boolean isNewHtml(String url) {
        return url != null && !url.equals(this.lastHtml);
    }

    /**
     * Makes a list position current and asks the service to play it. The service first gets this
     * playlist and autoplay off, then the play action carries the index as TRACK_INDEX. Clearing
     * titleText makes refreshNowPlaying set the title again from the service. If the service is
     * not bound, the same intent is used to bind; otherwise the display is refreshed at once.
     */
    void playTrackAt(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        // The item is read from the adapter, not the playlist. A null item or unbound service
        // skips the service calls, although the playlist's index has already moved.
        AudioItem trackInfo = (AudioItem)this.getListAdapter().getItem(position);
        if (trackInfo != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", position);
            this.startService(intent);
            this.titleText = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshNowPlaying();
            }
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the one already created; null or
     * empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String soundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                return this.getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return this.getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return this.getString(R.string.alarm_sound);
            }
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    /**
     * Looks up the time label on first use and caches it; a layout without that view makes this a
     * no-op.
     */
    void setTimeText(String text) {
        if (this.timeText == null) {
            this.timeText = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeText != null) {
            this.timeText.setText(text);
        }
    }

    /**
     * Records the title in statusText even when the label cannot be found, so the saved state and
     * the receivers' no-track checks still see it.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.titleText == null) {
            this.titleText = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.titleText != null) {
            this.titleText.setText(title);
        }
    }

    /**
     * Builds the raw playlist from the bundled path with AUTOMATIC expansion, the current play
     * order and repeat OFF. It publishes the list as the manager's current playlist, then starts
     * an EXPAND request with the resource array ids, the file name and the save-after flag. The
     * spinner stays up until the playlist receiver handles EXPANDED or ERROR_EXPANDING. If nothing
     * could be built, a toast is shown and the list is bound to the playlist already held.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio165760_PlaylistManager.class);
        Playlist rawList = new PlaylistExpander(this).setPath("Radio165760/radio_playlist_584245_554039_165760").setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlayOrder(this.getPlayOrder()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (rawList != null) {
            // The raw list goes through the manager's static slot; the intent carries only
            // resource ids and options.
            Radio165760_PlaylistManager.setCurrentPlaylist(rawList);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID", R.array.Radio165760_track_files);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio165760_track_titles);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio165760_track_descriptions);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio165760_track_types);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.bindListAdapter(this.getListView());
        }
    }

    /**
     * Prefers the screen's playlist, then the service, and falls back to SEQUENTIAL when neither
     * exists, as in onCreate before any list is built.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder order = null;
        if (order == null) {
            if (this.playlist != null) {
                order = this.playlist.getPlayOrder();
            } else if (this.audioService != null) {
                order = this.audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Stores the first visible row and its pixel offset in the activity's private preferences for
     * bindListAdapter to restore; the offset is 0 when no row is laid out. When a playlist exists,
     * its playback state and current index are stored too.
     */
    private void saveListPosition() {
        int listIndex = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", listIndex);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * The one test for whether the service is playing this screen's list; it is false while
     * unbound or before a playlist exists.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as telephony being present; only a phone type of NONE
     * returns false.
     */
    private boolean hasTelephony() {
        TelephonyManager telManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. When the service has a track, the text is the
     * listening_to string around the now-playing text, plus the item's URI for web links.
     * Otherwise describeTrack describes the screen's current item. If both give nothing, the theme
     * name is shared instead.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String title = this.audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title.
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, title);
            }
            AudioItem trackInfo = this.audioService.getCurrentItem();
            if (trackInfo != null && trackInfo.isWebLink()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + trackInfo.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            shareText = this.describeTrack(this.playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = this.getString(R.string.listening_to, ActionBarHelper.getThemeName(this, this.themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Puts the indeterminate spinner in the refresh item. If the item does not exist yet, it
     * records the request so that onCreateOptionsMenu can call this again.
     */
    private void showProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /**
     * Also drops any deferred request, so a spinner asked for before the menu existed does not
     * appear later.
     */
    final void hideProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressPending = false;
    }

    /**
     * Updates title, time and buttons from the service, but only when the service is playing this
     * screen's list. The title is set only while titleText is null, which is why playTrackAt and
     * onStop clear it. A position of -1 shows 0:00. While the service plays, the position updater
     * is posted one second later.
     */
    final void refreshNowPlaying() {
        if (this.audioService != null) {
            boolean isOurPlaylist = this.isPlayingPlaylist();
            if (isOurPlaylist) {
                if (this.audioService.hasTrack()) {
                    if (this.titleText == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int pos = this.audioService.getPosition();
                    if (pos != -1) {
                        this.setTimeText(TimeFormatter.format(pos));
                    } else {
                        this.setTimeText("0:00");
                    }
                    if (this.audioService.isPlaying() && this.timeText != null) {
                        this.timeText.postDelayed(this.positionUpdater, 1000);
                    }
                } else {
                    this.setTimeText("0:00");
                }
                this.updatePlayButtons(this.audioService.isPlaying());
            }
        }
    }

    /**
     * Publishes this screen's playlist in the manager's static slot before starting SAVE, because
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.action.SAVE", null, this, Radio165760_PlaylistManager.class);
        intent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio165760_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper runs before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play: {
                    if (this.audioService != null) {
                        // The service is switched to this list before every play. After another
                        // screen has played, pressing play starts here at this list's current
                        // index, or at 0 without a playlist.
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.refresh();
                        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
                        this.startService(intent);
                    }
                    return;
                }
                case R.id.pause: {
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    return;
                }
                case R.id.stop: {
                    if (this.audioService != null) {
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    return;
                }
                case R.id.prev: {
                    // Prev and next go to the service only when it is playing this list. Otherwise
                    // they only move this list's current index and redraw the rows, without
                    // starting playback.
                    if (this.isPlayingPlaylist()) {
                        this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                    } else if (this.playlist != null) {
                        this.playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                case R.id.next: {
                    if (this.isPlayingPlaylist()) {
                        this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                    } else if (this.playlist != null) {
                        this.playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                case R.id.indicator_shuffle_box: {
                    // Any order other than SEQUENTIAL switches back to SEQUENTIAL.
                    if (this.getPlayOrder() == PlayOrder.SEQUENTIAL) {
                        this.setPlayOrder(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                    } else {
                        this.setPlayOrder(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                    }
                    return;
                }
                case R.id.indicator_repeat_box: {
                    // Steps from the playlist's current mode: OFF, ONE_TRACK, ALL_TRACKS, then OFF.
                    switch (this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF) {
                        case ALL_TRACKS: {
                            this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                            break;
                        }
                        case ONE_TRACK: {
                            this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        }
                        case OFF: {
                            this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        }
                    }
                    return;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        // Menu items use the row's list position as their item id and the action as their group
        // id. listOffset turns that into a playlist index, and an id of -1 goes to the superclass.
        int position = item.getItemId();
        if (position != -1) {
            Intent intent;
            position += this.listOffset;
            switch (item.getGroupId()) {
                case 14: {
                    this.playTrackAt(position);
                    break;
                }
                case 15: {
                    this.playTrackAt(position);
                    break;
                }
                case 16: {
                    // Pause and stop act only when the service is playing this list and the row is
                    // its current track; other rows are ignored.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                }
                case 1: {
                    // The allow flags are checked again here, not only when the menu is built.
                    if (this.ringtoneAllowed) {
                        this.setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.notificationAllowed) {
                        this.setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.alarmAllowed) {
                        this.setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                        break;
                    }
                    break;
                }
                case 4: {
                    if (this.shareAllowed) {
                        Intent intent1 = null;
                        if (this.playlist != null) {
                            // Shares one row's description, and falls back to the theme name just
                            // as the share action does.
                            AudioItem trackAtPosition = this.playlist.getItem(position);
                            if (trackAtPosition != null) {
                                String desc = this.describeTrack(trackAtPosition);
                                if (desc.length() == 0) {
                                    desc = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getThemeName(this, this.themeId)});
                                }
                                intent1 = new Intent(Intent.ACTION_SEND);
                                intent1.setType("text/plain");
                                intent1.putExtra(Intent.EXTRA_TEXT, desc);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent1 != null) {
                            this.startActivity(intent1);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        AudioItem trackInfo = this.playlist.getItem(position);
                        if (trackInfo != null) {
                            // Stored before showDialog(3), because onPrepareDialog reads
                            // pendingItem for the progress dialog to start the fetch.
                            this.pendingItem = trackInfo;
                            this.showDialog(3);
                        }
                        break;
                    }
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        AudioItem trackInfo = this.playlist.getItem(position);
                        // Only downloadable, non-stream items can be cached. With the cache
                        // service bound the download is requested directly; otherwise a DOWNLOAD
                        // intent starts the service with the URI and an AUTOPLAY flag.
                        if (trackInfo == null || !trackInfo.isDownloadable() || trackInfo.getPlayerType().isStream()) break;
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(trackInfo.getUri(), false, true);
                            break;
                        }
                        intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", trackInfo.getUri());
                        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", true);
                        this.startService(intent);
                        break;
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        AudioItem trackInfo = this.playlist.getItem(position);
                        // Returns instead of breaking, with the same result: handled stays true.
                        if (trackInfo == null || !trackInfo.isDownloadable() || trackInfo.getPlayerType().isStream()) {
                            return handled;
                        }
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(trackInfo.getUri(), false, false);
                            break;
                        }
                        intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", trackInfo.getUri());
                        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", false);
                        this.startService(intent);
                        break;
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; unlike download and delete, it has
                    // no intent fallback.
                    if (this.playlist == null || this.audioCacheService == null) break;
                    AudioItem trackInfo = this.playlist.getItem(position);
                    if (trackInfo == null) break;
                    this.audioCacheService.cancelDownload(trackInfo.getUri());
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        AudioItem trackInfo = this.playlist.getItem(position);
                        if (trackInfo != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(trackInfo.getUri());
                                break;
                            }
                            intent = new Intent("com.calteto.bladi.nouvelle.version.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", trackInfo.getUri());
                            this.startService(intent);
                        }
                        break;
                    }
                    break;
                }
                case 18: {
                    boolean changed = false;
                    if (this.audioService != null && this.playlist != null) {
                        // For the track this list is playing, the service's position is reset, and
                        // the cached progress is zeroed when the cache service is bound. For any
                        // other row, only the cached progress is zeroed, and only when the cache
                        // is bound. The rows are redrawn only when something changed.
                        boolean isCurrentTrack = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position);
                        if (isCurrentTrack) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.resetPosition();
                            changed = true;
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            }
                        } else if (this.audioCacheService != null) {
                            changed = true;
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                        }
                        if (!changed) break;
                        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                        if (adapter == null) break;
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // Inflates the radio controls into the stub; if inflation returns nothing, the stub is
        // hidden.
        ViewStub controls = (ViewStub)this.findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            View controlsView = controls.inflate();
            if (controlsView == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView trackDisplay = (TextView)controlsView.findViewById(R.id.track_title);
                if (trackDisplay != null) {
                    // A color the parser rejects leaves the default text color in place.
                    try {
                        trackDisplay.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, Radio165760.themeHelper.getStyle(this, "classic"));
            ActionBarHelper.applyTheme(this, bar, this.themeId);
        }
        ListView lv = this.getListView();
        // Registering the list makes long presses open onCreateContextMenu.
        this.registerForContextMenu((View)lv);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.load(this.backgroundImage, this.getResources(), R.drawable.radio165760_background_image);
        }
        View backgroundFrosting = this.findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(2134061875);
        }
        boolean trackInfoActive = false;
        // Restores the dialog, title, progress and refresh-menu state that onSaveInstanceState
        // wrote under the same keys.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch still pending counts as an active dialog, which makes the playlist load
            // below use a max age of 0.
            trackInfoActive = this.showingTrackInfo || this.pendingItem != null;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.refreshPending = false;
        // When the manager is already loading or expanding, no new request is made, and the
        // playlist receiver fills the playlist when its broadcast arrives. A fresh start
        // recomputes expandability, and an expansion in progress shows the spinner.
        if (!Radio165760_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio165760_track_types, R.array.Radio165760_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                this.loadPlaylist(!this.showingTrackInfo && !trackInfoActive ? 86400000 : 0);
            } else {
                // A list that is not expandable is built at once from the resource arrays and
                // bound directly, with no round trip through the manager.
                this.playlist = new PlaylistExpander(this).setPath("Radio165760/radio_playlist_584245_554039_165760").setResources(this, R.array.Radio165760_track_files, R.array.Radio165760_track_titles, R.array.Radio165760_track_descriptions, R.array.Radio165760_track_types).setExpandPolicy(ExpandPolicy.AUTOMATIC).setPlayOrder(this.getPlayOrder()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.bindListAdapter(lv);
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio165760_track_types, R.array.Radio165760_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio165760_PlaylistManager.isExpanding(this)) {
                this.showProgress();
            }
        }
        // The hardware volume keys adjust the music stream while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentView = (LinearLayout)this.findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentView);
        AppUtils.init(this);
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item id is the raw list position, and onContextItemSelected adds listOffset again.
        // Only the track info, ringtone, notification, alarm and share entries are added, each
        // behind its flag, and the ringtone entry also needs telephony. An invalid position gets
        // no entries.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem trackInfo = this.playlist.getItem(position);
            if (trackInfo != null) {
                menu.setHeaderTitle(trackInfo.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && this.hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 keeps its inflated view in trackInfoView so that onPrepareDialog can fill it.
        // Dialog 3 is a cancellable, indeterminate progress dialog shown while track info loads.
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog aDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new PlayDialogClickListener(this)).setOnCancelListener(new PlayDialogCancelListener(this)).create();
                dialog = aDialog;
                break;
            }
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelLoadingDialogListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Two menus are inflated into one. The share item is set up or removed first, then the
        // refresh item is kept only for expandable playlists, where any deferred spinner is
        // replayed.
        MenuInflater justRadioInflater = this.getSupportMenuInflater();
        justRadioInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider;
                Intent intent;
                provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    intent = this.createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        justRadioInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        // A running fetch is cancelled so its callback does not reach a destroyed activity.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            // Clearing both drawables drops the view's references to the background image.
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackPosition = position + this.listOffset;
        if (trackPosition >= 0) {
            this.playTrackAt(trackPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.refresh: {
                // The scroll position is saved first, so the list returns to the same row after it
                // is bound again.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            // The shuffle items leave handled false, so the item is still passed to
            // ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on: {
                this.setPlayOrder(PlayOrder.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlayOrder(PlayOrder.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        // Short-circuit: ActionBarHelper and the superclass see the item only when no case above
        // handled it.
        result = handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saved on every pause, so bindListAdapter can restore the row from the committed
        // preferences.
        this.saveListPosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 shows each track info section only when its text is not empty, and shows or
        // hides heading, divider and text together. Dialog 3 starts the fetch for pendingItem.
        if (id == 2) {
            ScrollView anchor;
            // Nothing is filled in unless showingTrackInfo is set.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                View heading;
                TextView text;
                if (titleView != null) {
                    // An empty title falls back to the track_has_no_title string instead of being
                    // hidden.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        anchor = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (anchor != null) {
                            // The scroll is posted so that it runs after the description is laid
                            // out.
                            anchor.post(new ScrollToPositionTask(this, anchor));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = this.pendingItem;
            if (item != null) {
                // Streams fetch metadata through MetadataTask unless the URL equals lastHtml; in
                // that case the dialog gets an empty result at once.
                if (item.getPlayerType().isStream()) {
                    if (this.isNewHtml(item.getUri())) {
                        this.pendingItem = item;
                        RadioTrackErrorListener callback = new RadioTrackErrorListener(this, item);
                        MetadataTask metadataTask = new MetadataTask(callback);
                        this.loadTask = metadataTask;
                        metadataTask.execute(new String[]{item.getUri()});
                    } else {
                        this.applyTrackInfo(item, LoadResult.empty());
                    }
                } else {
                    this.pendingItem = item;
                    RadioTrackInfoCallback callback = new RadioTrackInfoCallback(this, item);
                    // Other items are read from an asset file descriptor or from their URI. When
                    // the asset cannot be opened, the fetch state is cleared and
                    // ShowTrackDialogTask is posted.
                    if (item.isAsset()) {
                        AssetLoadTask assetTask = new AssetLoadTask(callback);
                        this.loadTask = assetTask;
                        try {
                            String filename = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // Asset names are resolved relative to the playlist folder unless the
                            // folder is empty or the playlist is not loaded yet.
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor afd = this.getAssets().openFd(filename);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            this.loadTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                this.handler.post(new ShowTrackDialogTask(this, item));
                            }
                        }
                    } else {
                        StreamLoadTask streamTask = new StreamLoadTask(callback);
                        this.loadTask = streamTask;
                        streamTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new ToastUnableTrackInfoTask(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists, the manager's last status decides what happens: EXPANDED runs
        // expansion again, SAVED reloads with a one-day max age, and any other status does
        // nothing.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio165760_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume applies it once the list exists.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            // Cleared after use, so a later resume without a new restore does not scroll back.
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause resets it.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        // GettingTrackInfo is written only while a fetch is pending, so onCreate reads null
        // otherwise.
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                // The scroll offset is captured only while the dialog is showing; otherwise no
                // TrackInfoScrollY entry is written.
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBar bar = this.getSupportActionBar();
        ActionBarHelper.updateActionBar(bar, this.themeId);
        this.playerSource = PodcastPreferences.getPlayerType(this);
        // Binds once per start. If playTrackAt already bound, bindRequested blocks a second bind.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent startSvc = new Intent("com.calteto.bladi.nouvelle.version.audio.action.START", null, this, AudioService.class);
            startSvc.putExtra("com.calteto.bladi.nouvelle.version.extra.PLAYER_TYPE", 3);
            this.bindService(startSvc, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only after onStop has cleared it, so repeated starts never
        // register it twice.
        if (this.audioReceiver == null) {
            IntentFilter filt = new IntentFilter("com.calteto.bladi.nouvelle.version.broadcast.STATE_CHANGED");
            filt.addAction("com.calteto.bladi.nouvelle.version.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filt.addAction("com.calteto.bladi.nouvelle.version.broadcast.POSITION_CHANGED");
            filt.addAction("com.calteto.bladi.nouvelle.version.broadcast.TRACK_CHANGED");
            filt.addAction("com.calteto.bladi.nouvelle.version.broadcast.ERROR");
            filt.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new Radio165760$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, filt);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filt = new IntentFilter("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET");
            filt.addAction("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR");
            filt.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Radio165760$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filt);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filt = new IntentFilter("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filt.addAction("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filt.addAction("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filt.addAction("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filt.addAction("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.ERROR");
            filt.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Radio165760$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filt);
            }
        }
        // Has no effect while audioService is still null.
        this.refreshNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding it.
        if (this.playlistExpandable && !Radio165760_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Unbinds even while a bind is still pending, and resets both flags so the next onStart
        // binds again.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // The cached views are dropped, so refreshNowPlaying and the receivers look them up again
        // after a restart.
        this.titleText = null;
        this.seekBar = null;
        this.hideProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
