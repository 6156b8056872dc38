/*
 * Accepts load, expand and save requests as intents and works through them in order on the
 * IntentService worker thread, while cancel requests act at once from onStartCommand. Each step
 * writes a status both to a field and to shared preferences, which static helpers read back for
 * callers. Outcomes are reported through broadcasts. The playlist produced by a load or an expand
 * is held in a static field, and the expand and save jobs then use it as their input. Callers must
 * first load a playlist or set one with setCurrentPlaylist before EXPAND or SAVE can succeed.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Encapsulates all the functionality of loading / expanding / saving the playlist data.
 */
public class Radio165758_PlaylistManager extends IntentService {

    // Available actions that the intent-based API can perform
    private static final String ACTION_CANCEL = "com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.action.CANCEL";
    /**
     * Incoming actions are matched with equals in onHandleIntent; an intent whose action is null
     * or matches none of these strings is ignored.
     */
    private static final String ACTION_LOAD = "com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.action.EXPAND";

    // Identifiers for expected intent extras
    /* ACTION_LOAD */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /* ACTION_LOAD; ACTION_EXPAND; ACTION_SAVE */
    static final String EXTRA_FILENAME = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME";
    /* ACTION_EXPAND */
    static final String EXTRA_FILES_RES_ID = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Ignored unless EXTRA_FILENAME holds a non-empty string, because the expand branch forces
     * saving off otherwise.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /* BROADCAST_NOT_LOADED; BROADCAST_ERROR */
    public static final String EXTRA_STATUS = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS";
    /* BROADCAST_EXPANDED; BROADCAST_ERROR */
    static final String EXTRA_PLAYLIST_ID = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.PLAYLIST_ID";

    // Actions this service broadcasts
    public static final String BROADCAST_LOADED =
            "com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Used for a finished, uncancelled load that yields no playlist; EXTRA_STATUS names the reason
     * as STALE, NOT_FOUND or ERROR_LOADING.
     */
    public static final String BROADCAST_NOT_LOADED =
            "com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_EXPANDED =
            "com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_SAVED =
            "com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR =
            "com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so it is shared across service instances and static callers in the process; only a
     * successful load or expand, or setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Each load or save replaces this task, and volatile lets the main-thread cancel and destroy
     * paths see the worker thread's current object.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;
    /**
     * Only onStartCommand sets this flag; loading consults it after the read finishes, and
     * expanding consults it before any work.
     */
    private volatile boolean cancelled;

    /**
     * Holds the most recent status passed to setStatus; error and NOT_LOADED broadcasts report
     * this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio165758_PlaylistManager() {
        super("Radio165758_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the <code>Playlist</code> from the given file; returns null if it is stale or cannot be read.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // The time is taken before the read begins, so a slow read cannot push a fresh
                // file past the age limit.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // This method does not change status on cancel, so it stays at the caller's
                // LOADING; a failure sets ERROR_LOADING.
                if (storage.isCancelled() || storage.isFailed()) {
                    // stop if cancelled or failed
                    if (storage.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                long fileAge = now - storage.timestamp;
                // Worked example: a limit of 86,400,000 ms and a timestamp 90,000,000 ms old gives
                // STALE and a null result. A timestamp later than now also counts as stale. A
                // limit of zero or below skips the check.
                if (maxAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeMillisecs)) {
                    // The file is too old.
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    // The playlist is only read from storage once the file passes the age check.
                    playlist = storage.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }

            } catch (FileNotFoundException e) {
                // This clause sits before IOException because FileNotFoundException extends it;
                // reversing them would report a missing file as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves a playlist to a file. Success sets SAVED and broadcasts BROADCAST_SAVED carrying the
     * filename. A null playlist, a null or empty filename, or an IOException sets ERROR_SAVING and
     * sends an error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replacing the field makes this save the task a cancel would mark, though onDestroy
        // leaves it alone while status is SAVING.
        storage = new PlaylistStorage(playlist);
        if (storage == null) {
            return;
        }
        try {
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction(BROADCAST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and writes the enum name under "STATUS". Because commit is synchronous,
     * readStatus reflects the change as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPref = getSharedPreferences(
                "com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reports the status field, so each caller sets its failure status before calling. The
     * filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Gives UNKNOWN if no status was ever stored; a stored name that is not a constant of
     * PlaylistStatus makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = contextWrapper.getSharedPreferences(
                "com.calteto.bladi.nouvelle.version.Radio165758.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            String status = sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            currentStatus = PlaylistStatus.valueOf(status);
        }
        return currentStatus;
    }

    /**
     * Uses the persisted value, so it can be called with any ContextWrapper, not only from this
     * service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Installs a source playlist directly, which the expand and save jobs then pick up.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Don't cancel a running save; let it complete.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        // Expansion is cancelled in every status; the saving exemption above covers the storage
        // task only.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread. Each of the LOAD, EXPAND and SAVE
     * branches records its in-progress status first, so the polling helpers see the job while it
     * runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra leaves a limit of one day, 86,400,000 ms.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation in any form overrides a loaded playlist; this includes an
                    // expander left cancelled by an earlier job.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast goes out, so receivers reading
                            // getCurrentPlaylist get this playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason from loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // The status goes to EXPANDING even when there turns out to be no source playlist.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist source = currentPlaylist;
                if (source != null) {
                    String playlistId = source.getId();
                    // These ids must refer to string-array resources; when an extra is absent the
                    // id is 0, which getStringArray cannot resolve.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null or empty filename turns saving off.
                    boolean saveAfterExpanding = filename == null || "".equals(filename)
                            ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    // A cancel seen at this point ends the job before any resource is read,
                    // reporting the source id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    }
                    else {
                        if (source != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field so a cancel or onDestroy can reach the
                                // running expander.
                                expander = new PlaylistExpander(source.getId(), source.getName());
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Source metadata, namely id, name, description, category,
                                    // owner and tags, carries over, while the tracks come from the
                                    // four resource arrays.
                                    playlist = expander.withDescription(source.getDescription())
                                            .withCategory(source.getCategory())
                                            .setOwner(source.getOwner())
                                            .withTags(source.getTags())
                                            .withTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // A cancel during the build is reported even if a playlist came back.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the static playlist before the broadcast means later
                            // expand and save jobs use the expanded result.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save comes after the EXPANDED broadcast, so receivers get the
                        // expansion first, then SAVED or ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // No current playlist exists, so the error broadcast carries neither a
                    // filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If no playlist is current, savePlaylist switches the status to ERROR_SAVING and
                // broadcasts an error.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for each incoming intent before it is queued, which lets a cancel
     * flag the running job at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Requests the service stop; onDestroy then cancels whatever tasks are still pending
            // or running.
            stopSelf();
        }
        // The superclass still queues the cancel intent, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
