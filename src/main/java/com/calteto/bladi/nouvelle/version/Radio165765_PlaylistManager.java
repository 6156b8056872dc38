/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome in a broadcast that carries the file name, the playlist id or a status
 * name. A load fills the static currentPlaylist. A later expand reads and replaces it, and a save
 * writes it out, so expand and save need an earlier load or a call to setCurrentPlaylist. Every
 * status change goes through setStatus, which keeps it in a field and in shared preferences, so
 * the static getStatus helpers can read it from any context. A cancel request is handled in
 * onStartCommand before it is queued: it sets the cancelled flag and marks the running storage or
 * expander task cancelled.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate worker thread.
 */
public class Radio165765_PlaylistManager extends IntentService {
	/**
	 * The storage task most recently created by loadPlaylist or savePlaylist. It is volatile
	 * because onStartCommand and onDestroy run on the main thread and mark it cancelled while the
	 * worker thread is using it.
	 */
	private volatile PlaylistStorage fileStore;
	/**
	 * Set only by the expand action. Cancel handling reads it, and so does the cancellation check
	 * of any later load on this instance.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * In-memory copy of the last value given to setStatus. broadcastError and the not-loaded
	 * broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set to true by a cancel request and not reset anywhere in this class, so each later load or
	 * expand on the same service instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Static, so it outlives each service instance. Load writes it, expand reads and replaces it,
	 * save reads it, and so do the package-level accessors below.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Request actions. onHandleIntent acts on the first three; ACTION_CANCEL takes effect only in
	 * onStartCommand.
	 */
	public final static String ACTION_LOAD = "com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.action.LOAD";
	public final static String ACTION_EXPAND = "com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.action.EXPAND";
	public final static String ACTION_SAVE = "com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.action.SAVE";
	public final static String ACTION_CANCEL = "com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.action.CANCEL";
	
	/**
	 * Result actions, each sent with CATEGORY_DEFAULT. ERROR covers cancelled and failed work;
	 * NOT_LOADED covers a missing, stale or unreadable file.
	 */
	public final static String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_ACTION_PLAYLIST_LOADED = "com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public final static String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public final static String BROADCAST_ACTION_PLAYLIST_SAVED = "com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public final static String BROADCAST_ACTION_ERROR = "com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys read from requests (file name, maximum age, four string-array resource ids, save
	 * flag) and written to broadcasts (file name, playlist id, status name).
	 */
	public final static String EXTRA_FILENAME = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME";
	public final static String EXTRA_MAX_AGE_MILLISECS = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public final static String EXTRA_FILES_RES_ID = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public final static String EXTRA_PLAYLIST_ID = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.PLAYLIST_ID";
	public final static String EXTRA_STATUS = "com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS";

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Lets a caller supply the playlist that a later expand or save will use, without a load.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Reads the last status persisted in the shared preferences.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// UNKNOWN is returned when nothing has ever been stored under "STATUS".
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// Must use the same preferences name as setStatus; a different name would read a value
		// that nothing writes.
		SharedPreferences preferences = context.getSharedPreferences(
			"com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager", 
			Context.MODE_PRIVATE);

		if (preferences != null && preferences.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored text matches no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(
				preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted value, so it reflects the last status written by any instance, even
		// one that is no longer running.
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Loads the playlist from the given file; a file older than maxAgeMilliSecs
	 * (when positive) is treated as stale and not returned.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
		// Returns a playlist only when the file is fresh. Not found, stale, failed, cancelled and
		// I/O-error outcomes all return null, each leaving its own status.
		Playlist playlist = null;
		
		// The new store is put in the field before loading, so a cancel request arriving during
		// the load can mark it.
		fileStore = new PlaylistStorage();
		
		if (fileStore != null) {
			try {
				// Load playlist from file.
				long currentTimeMillis = System.currentTimeMillis();
				// The clock was read just before loading, so time spent reading the file does not
				// add to its age.
				fileStore.load(this, fileName);
				
				// If the store ends cancelled, no status is set here and the caller's LOADING
				// remains; if it failed, ERROR_LOADING is set. Either way null is returned.
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					// Age is the current time minus the store's timestamp. For example, a current
					// time of 1,000,000 and a timestamp of 400,000 give an age of 600,000 ms.
					long playlistFileAge = currentTimeMillis - fileStore.timestamp;
					// A maximum age of zero or less disables the check. With 86,400,000 (one day),
					// ages from 0 to 86,400,000 inclusive are fresh. A negative age, meaning a
					// timestamp ahead of the clock, counts as stale.
					if (maxAgeMilliSecs <= 0 || (playlistFileAge >= 0 && playlistFileAge <= maxAgeMilliSecs)) {
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fnfe) {
				// This catch must come before the IOException one, because FileNotFoundException
				// is its subclass. No broadcast is sent here; onHandleIntent sends it.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty file name. Any other input, or an IOException from
	 * save, ends in ERROR_SAVING plus an error broadcast with the file name.
	 */
	private void savePlaylist(final Playlist playlist, final String fileName) {
		boolean successful = false;

		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Stored in the field so that a cancel request can mark it, while onDestroy leaves it
			// alone because status is SAVING.
			fileStore = new PlaylistStorage(playlist);
			
			if (fileStore != null) {
				try {
					fileStore.save(this, fileName);
					// Becomes true only if save returns without throwing.
					successful = true;
					// Set before the broadcast, so a receiver that calls getStatus sees SAVED.
					setStatus(PlaylistStatus.SAVED);

					Intent resultIntent = new Intent();
					resultIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					resultIntent.putExtra(EXTRA_FILENAME, fileName);
					sendBroadcast(resultIntent);
				}
				catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		
		// Also reached for null or empty input, where the status goes straight to ERROR_SAVING.
		if (!successful) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}
	
	/**
	 * Stores the status in memory and persists it in the shared preferences.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is updated first, because broadcastError reads the field rather than the
		// preferences.
		this.status = status;
		SharedPreferences preferences = this.getSharedPreferences(
			"com.calteto.bladi.nouvelle.version.Radio165765.PlaylistManager", 
			Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			if (preferencesEditor != null) {
				preferencesEditor.putString("STATUS", status.name());
				// commit() writes synchronously, so the stored value is current before any
				// broadcast that follows.
				preferencesEditor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name, plus whichever of the file name and playlist id is non-null.
	 * Callers set the status first, so the name tells which failure happened.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(BROADCAST_ACTION_ERROR);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			resultIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(resultIntent);
	}

	public Radio165765_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio165765_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Cancels any storage or expansion task that is still running, unless the
	 * playlist is being saved.
	 */
	@Override
	public void onDestroy() {
		// A save in progress is not marked cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null) {
				if (fileStore.isPending() || fileStore.isRunning()) {
					// Marks the store cancelled by writing its state field directly; the expander
					// below is stopped through cancel() instead.
					fileStore.state = TaskState.CANCELLED;
				}
			}
		}
		
		// Unlike the store, the expander is cancelled whatever the status is.
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one queued intent at a time in arrival order. A null intent
		// does nothing.
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the file name is checked, so isLoadingOrExpanding is
				// true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra, the maximum age is AlarmManager.INTERVAL_DAY, which is 86,400,000
				// ms.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

				if (playlistFileName != null && !"".equals(playlistFileName)) {
					final Playlist playlist = loadPlaylist(playlistFileName, maxAgeMilliSecs);
					// Any of the three cancel signals turns the result into CANCELLED_LOADING,
					// even if a playlist was read. The expander check sees an expander left over
					// from an earlier expand.
					if (!(cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled()))) {
						if (playlist != null) {
							if (playlist != null) {
								Intent resultIntent = new Intent();
								resultIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
								resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced only on success and before the broadcast, so a receiver
								// can fetch it with getCurrentPlaylist.
								currentPlaylist = playlist;
								resultIntent.putExtra(EXTRA_FILENAME, playlistFileName);
								sendBroadcast(resultIntent);
							}
						}
						else  {
							Intent resultIntent = new Intent();
							resultIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Here status is NOT_FOUND, STALE or ERROR_LOADING.
							resultIntent.putExtra(EXTRA_STATUS, status.name());
							resultIntent.putExtra(EXTRA_FILENAME, playlistFileName);
							sendBroadcast(resultIntent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFileName, null);
					}
				}
				else {
					// A null or empty file name fails at once, without touching storage.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				// EXPANDING is stored before the playlist is checked, so a missing playlist still
				// ends as ERROR_EXPANDING, with no id.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Each id must name a string-array resource; getStringArray throws
					// Resources.NotFoundException for the default 0 or any unknown id.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Saves afterwards only if both a non-empty file name and a true flag are
					// given. For example, a true flag with no file name means no save.
					boolean saveExpandedPlaylist = fileName != null && !"".equals(fileName) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that came before this point stops the request with the old
					// playlist's id, before any resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else {
						Resources res = getResources();
						
						if (res != null) {
							// Assigned to the field before building, so a cancel request can reach
							// the running build.
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// Copies the current tracks, repeat mode, play order and position
								// into the expander, adds tracks from the four resource arrays,
								// and replaces the local playlist with the built result.
								playlist = expander.
									withTracks(playlist.getTracks()).
									setRepeatMode(playlist.getRepeatMode()).
									setPlayOrder(playlist.getPlayOrder()).
									setPosition(playlist.getCurrentIndex()).
									withTracks(files, titles, descriptions, trackTypes).
									build();
							}
							else {
								playlist = null;
							}
						}
						else {
							playlist = null;
						}
					}

					// Checked before the result, so a playlist built after a cancel is dropped and
					// currentPlaylist keeps the old one.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						// Receivers get EXPANDED first, then SAVED or ERROR if a save follows.
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							Intent resultIntent = new Intent();
							resultIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(resultIntent);
						}

						if (saveExpandedPlaylist) {
							savePlaylist(playlist, fileName);
						}
					}
					else {
						// A null build result is reported with the id of the playlist that was
						// being expanded.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Set here as well as in savePlaylist, which replaces it with ERROR_SAVING when
				// there is no playlist or file name.
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever static playlist is held at this moment, which may be null.
				final Playlist playlist = currentPlaylist;
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Handles the cancel action immediately instead of queueing it behind the
	 * running task.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread for every start, before the intent joins the worker queue, so
		// a cancel takes effect while earlier work is still running.
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					// Marking both tasks covers a load or save that is in progress as well as an
					// expand.
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				
				// stopSelf() with no start id stops the service regardless of other pending
				// starts.
				this.stopSelf();
			}
		}
		// Every intent, including a cancel, is still handed to the superclass, which queues it for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
