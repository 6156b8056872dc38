package com.calteto.bladi.nouvelle.version;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles LOAD, EXPAND, SAVE and CANCEL intents one at a time on the IntentService worker thread.
 * It reports results as broadcasts and persists its status in SharedPreferences so other
 * components can query it through readStatus.
 */
public class Radio165763_PlaylistManager extends IntentService {
    private static final String TAG = "Radio165763_PlaylistManager";
    private static final String basePackageName = "com.calteto.bladi.nouvelle.version";
    /**
     * Actions, broadcasts and the preferences key are built from this class-specific prefix.
     * Extras use basePackageName, so extra keys are the same across manager classes while actions
     * and stored status are not.
     */
    private static final String packageName = "com.calteto.bladi.nouvelle.version.Radio165763";

    /*
	 * Actions
	 */
    public static final String ACTION_LOAD   = packageName + ".PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = packageName + ".PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE   = packageName + ".PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = packageName + ".PlaylistManager.action.CANCEL";

	/*
	 * Broadcasts
	 */
    public static final String BROADCAST_ERROR = packageName + ".PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = packageName + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = packageName
            + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = packageName
            + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = packageName
            + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	/*
	 * Extras
	 */
    public static final String EXTRA_STATUS            = basePackageName + ".PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME          = basePackageName + ".PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID       = basePackageName + ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID      = basePackageName + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID     = basePackageName + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = basePackageName
            + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID  = basePackageName
            + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = basePackageName
            + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS    = basePackageName
            + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Set up keys for SharedPreferences persisted values
    public static final String PREF_PLAYLISTMANAGER_KEY = packageName + ".PlaylistManager";
    /**
     * Status is stored under this key in a preferences file named PREF_PLAYLISTMANAGER_KEY. Each
     * manager class therefore keeps its own status.
     */
    public static final String PREF_STATUS_KEY = "STATUS";

    // The current Playlist
    private static Playlist currentPlaylist;

	/*
	 * State
	 */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;
	// Used to flag a request to cancel playlist management
    private volatile boolean cancelled;

    /*
     * Default constructor. Calls the super() constructor. Must be empty.
     */
    public Radio165763_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    /**
     * Replaces the current playlist with a new one. Apply this method with
     * caution, as the current playlist is maintained by PlaylistManager for use
     * by other parts of the system.
     * 
     * @param playlist
     *            The new playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Static, so the playlist outlives the service instance, and the next EXPAND or SAVE works
        // on whatever is set here.
        currentPlaylist = playlist;
    }

    /**
     * Loads the playlist from file storage. Returns null if it could not be
     * loaded or is stale.
     * 
     * @param maxAge
     *            Max number of milliseconds the stored data may be old to
     *            qualify as fresh. If exceeded, the status becomes STALE. If
     *            not positive, no age limit applies.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist retPlaylist = null;
        long age = 0L;
        // A new storage object per load replaces the one a cancel request would target.
        storage = new PlaylistStorage();

        if (storage != null) {

            long currentTime = 0L;

            try {
                // The time is taken before loading, so time spent reading the file does not count
                // toward the playlist's age.
                currentTime = System.currentTimeMillis();
                storage.load(this, filename);

                // On a cancelled load no status is set here, so status stays LOADING; a failed
                // load sets ERROR_LOADING. Both return null.
                if (!storage.isCancelled() && !storage.isFailed()) {

                    // Derive the age of the Playlist
                    age = currentTime - storage.timestamp;

                    // A negative age (stored timestamp in the future) is also stale. Example:
                    // maxAge 86400000 with a timestamp 90000000 ms old gives STALE. With maxAge 0
                    // any age counts as FRESH.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        retPlaylist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {

                // FileNotFoundException extends IOException, so it must be caught first to be
                // reported as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {

                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return retPlaylist;
    }

    /**
     * commit() writes synchronously, so a readStatus call from another component sees the new
     * status as soon as this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {

        // Set the current state
        status = newStatus;
        // Set the current state in SharedPreferences
        SharedPreferences prefs = getSharedPreferences(PREF_PLAYLISTMANAGER_KEY,
                MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(PREF_STATUS_KEY, newStatus.name());
                editor.commit();
            }

        }

    }

    /**
     * The broadcast carries the current status, so callers set the error status before calling
     * this.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);

    }

    private void savePlaylist(Playlist playlist, String filename) {

        // Null and empty filenames are both rejected with ERROR_SAVING.
        boolean fileNameEmpty = (filename == null || "".equals(filename));

        if (playlist == null || fileNameEmpty) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Update the state
            setStatus(PlaylistStatus.SAVING);
            // Create a new storage instance
            storage = new PlaylistStorage(playlist);

            if (storage != null) {
                // Save the Playlist to storage
                try {
                    // Status is already SAVING here, which keeps onDestroy from cancelling this
                    // storage mid-save.
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast the fact that a Playlist was saved
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);

                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }

            }

        }

    }

    /**
     * Returns UNKNOWN if no status has been stored yet. valueOf throws IllegalArgumentException if
     * the stored string is not a current PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus retStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREF_PLAYLISTMANAGER_KEY,
                MODE_PRIVATE);

        if (prefs != null) {

            if (prefs.contains(PREF_STATUS_KEY)) {
                retStatus = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS_KEY,
                        PlaylistStatus.UNKNOWN.name()));
            }

        }

        return retStatus;
    }

	/*
	 * Platform lifecycle overrides
	 */

    @Override
    public void onCreate() {
        // Let the superclass do whatever it needs to do
        super.onCreate();
    }

    /**
     * Storage is left alone while SAVING so a partly written file is not abandoned.
     */
    @Override
    public void onDestroy() {

        // Cancel any pending operations
        // Don't cancel saving to maintain data integrity
        if (status != PlaylistStatus.SAVING && storage != null
                && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        // Let the superclass do whatever it needs to do
        super.onDestroy();

    }

    /**
     * Runs on the worker thread. A CANCEL reaches this method only after onStartCommand has
     * already acted on it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist tempPlaylist = null;

        // Check to see what's in the intent
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set the loading state
                setStatus(PlaylistStatus.LOADING);

                // Get some extras
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Default the maxAge to 1 day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

                // Load the playlist
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Try to load from storage
                    tempPlaylist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked after the load, since onStartCommand can set it from
                    // the main thread while loading runs. cancelled is never reset in this class
                    // once set.
                    if (cancelled || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (tempPlaylist == null) {
                        // Broadcast the fact that no Playlist was loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    } else {

                        if (tempPlaylist != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only when a playlist was actually
                            // loaded.
                            currentPlaylist = tempPlaylist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }

                    }

                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Set the expanding state
                setStatus(PlaylistStatus.EXPANDING);
                boolean savePlaylist = false;
                // Reads the static playlist once so the whole expansion works on one snapshot.
                Playlist sourcePlaylist = currentPlaylist;

                if (sourcePlaylist != null) {

                    // Pick up some extras
                    String playlistId = sourcePlaylist.getId();
                    // 0 is the default for a missing extra, and getStringArray(0) throws
                    // Resources.NotFoundException. All four IDs must be supplied.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // Get the filename into which to save the expanded
                    // Playlist
                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Check the filename, and whether to save the file
                    if (filename != null && !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        savePlaylist = true;
                    }

                    // Add the tracks from resources
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            expander = new PlaylistExpander(sourcePlaylist.getId(),
                                    sourcePlaylist.getName());

                            if (expander != null) {

                                String[] arrFiles = resources.getStringArray(filesResId);
                                String[] arrTitles = resources.getStringArray(titlesResId);
                                String[] arrDescriptions = resources.getStringArray(descriptionsResId);
                                String[] arrTrackTypes = resources.getStringArray(trackTypesResId);

                                // The result keeps the source's id, name, description, image,
                                // tracks and flags, and adds tracks built from the four resource
                                // arrays.
                                tempPlaylist = expander.withDescription(sourcePlaylist.getDescription())
                                        .withImage(sourcePlaylist.getImage())
                                        .withTracks(sourcePlaylist.getTracks())
                                        .withFlags(sourcePlaylist.getFlags())
                                        .withTracks(arrFiles, arrTitles, arrDescriptions, arrTrackTypes)
                                        .build();
                            }

                        }

                    }

                    // A cancelled expander takes priority over any playlist it produced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (tempPlaylist != null) {
                        // The Playlist is now expanded
                        setStatus(PlaylistStatus.EXPANDED);

                        if (tempPlaylist != null) {
                            // Broadcast the fact that a Playlist was expanded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Update the current Playlist
                            currentPlaylist = tempPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, tempPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Saving happens after the EXPANDED broadcast, so listeners see EXPANDED
                        // before SAVED or an error.
                        if (savePlaylist) {
                            // Save the Playlist
                            savePlaylist(tempPlaylist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    // No current playlist to expand, so the error carries no playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Set the saving state
                setStatus(PlaylistStatus.SAVING);

                // Get the filename to which the Playlist should be saved
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Save the current Playlist
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing here
            }

        }

    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while earlier
     * work is still running. The CANCEL intent is still queued by super and ignored in
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cancel pending playlist operations
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (storage != null) {
                // Unlike onDestroy, this cancels storage even during a save.
                storage.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

	/*
	 * Main class utility methods
	 */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status, so they work from any component without a running
     * service instance.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus currentStatus = readStatus(wrapper);
        return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus currentStatus = readStatus(wrapper);
        return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
    }

}
