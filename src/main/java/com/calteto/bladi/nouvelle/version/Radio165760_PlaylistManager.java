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
 * This service manages the "current playlist": it loads a playlist from a file, expands the current
 * playlist with the album information found in the resources, and saves the current playlist to a file.<br />
 * By subclassing {@code IntentService}, the requests are handled one at a time on a worker thread.<br />
 * The rest of the application controls the playlist manager through intents only. The status of the manager
 * can be read from the shared preferences file, while results and errors are communicated through broadcasts.<br />
 * Note that whenever a new playlist is loaded or expanded, it becomes the current playlist independently of any
 * component currently using the old playlist.
 */
public class Radio165760_PlaylistManager extends IntentService 
{	
	/**
	 * Contains the last playlist loaded or created.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Specifies a playlist file object used to load a playlist from storage or to save it.
	 */
	private volatile PlaylistStorage playlistFile;
	
	/**
	 * Specifies a playlist expander used to create a playlist from the current one
	 * and the album information stored in the resources.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * Signals the cancellation of the current operation (loading or expanding, saving is never cancelled).
	 */
	private volatile boolean cancelled;
	
	/**
	 * Specifies the status of the playlist manager.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Returns a reference to the current playlist.
	 * @return a reference to the current playlist or {@code null} 
	 * if it is not loaded or an error has occurred.
	 */
	static Playlist getCurrentPlaylist()
	{
		// Being static, the playlist is shared by every caller in the process and outlives a
		// single service instance. It is replaced by a successful load or expansion, or by
		// setCurrentPlaylist().
		return currentPlaylist;
	}
	
	/**
	 * Creates the playlist manager service.
	 */
	public Radio165760_PlaylistManager() {
		// This name is given to the worker thread that runs onHandleIntent() for each queued
		// request in turn.
		super("Radio165760_PlaylistManager");
	}
	
	/**
	 * Loads a playlist from the file with the specified name.
	 * @param filename The name of the file to be loaded.
	 * @param maxAge The maximum age in milliseconds allowed for the playlist file
	 * (a value not greater than 0 disables the check).
	 * @return The playlist object loaded from the file.
	 * If the method fails to load the playlist, it returns {@code null}.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		// Create a local reference to return the playlist
		Playlist playlist = null;
		// Create the playlist file
		playlistFile = new PlaylistStorage();
		if (playlistFile == null)
			return playlist;
		
		// Expression to test if the playlist is too old
		boolean expired;
		// Quick note: if maxAge is not greater than 0, no expiration check takes place and any playlist will be ok
		try
		{			
			// The time is taken before load(), so loading time does not add to the file's age.
			long now = System.currentTimeMillis();
			// Open the playlist file
			playlistFile.load(Radio165760_PlaylistManager.this, filename);
			if (playlistFile.isFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			// If the operation has been cancelled or has failed, discard it
			if (playlistFile.isCancelled() || playlistFile.isFailed())
				return playlist;
			// If the file is too old (or dated in the future), do not read it
			long age = now - playlistFile.timestamp;
			// Example with maxAge 86400000 ms: a file saved 25 hours ago has an age of 90000000
			// ms, so it is expired. A future timestamp gives a negative age and is expired too.
			// When maxAge is 0 or less, nothing expires.
			expired = maxAge > 0L && (age < 0L || age > maxAge);
			if (expired)
			{
				// The file is not read, so null is returned and the caller broadcasts
				// PLAYLIST_NOT_LOADED with status STALE.
				setStatus(PlaylistStatus.STALE);
			}
			else
			{
				playlist = playlistFile.getPlaylist(Radio165760_PlaylistManager.this);
				setStatus(PlaylistStatus.FRESH);
			}
		}
		catch(FileNotFoundException e)
		{	
			// This catch has to precede the IOException one, since FileNotFoundException is its
			// subclass.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch(IOException e)
		{	
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}
	
	/**
	 * Returns the current status of the playlist manager.
	 * @param context Context wrapper to be used for reading the status of the playlist manager.
	 * @return The current status of the playlist manager (or {@code UNKNOWN}
	 * if the status could not be read).
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// Default status
		PlaylistStatus st = PlaylistStatus.UNKNOWN;
		// Try to get the shared preferences
		SharedPreferences pref = context.getSharedPreferences("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager", Context.MODE_PRIVATE);
		
		// If the preferences object is null or has no status, just return "unknown"
		if (pref == null || !pref.contains("STATUS"))
			return st;
		// Otherwise parse the status
		return PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	}
	
	/**
	 * Sets the current playlist that will be used by the application.
	 * Note that this method must be used carefully: in particular, 
	 * playlists loaded or expanded later override the reference assigned by this method.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) 
	{
		Radio165760_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
	 * Saves the playlist to the specified file.
	 * @param playlist The playlist object to be written out.
	 * @param filename The name of the file to which the playlist is written.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// If the playlist reference is null, or the filename is null or empty, report an error
		if (playlist == null || filename == null || "".equals(filename))
		{
			// A null filename is allowed here; broadcastError() then omits the FILENAME extra.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// Otherwise, create a new file storage object specific for playlists
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistStorage(playlist);
		if (playlistFile == null)
			return;
		
		// Try to save the new playlist to file
		try
		{	
			// Write the playlist to the file
			playlistFile.save(Radio165760_PlaylistManager.this, filename);
			// Mark the playlist as saved
			setStatus(PlaylistStatus.SAVED);
			// Broadcast the intent
			Intent savedIntent = new Intent();
	        savedIntent.setAction("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        savedIntent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", filename);
	        sendBroadcast(savedIntent);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// Send out an intent that signals the error saving the playlist
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Sets the current status of the playlist manager and writes
	 * it to the shared preferences file.
	 * @param s The new status to be set.
	 */
	private void setStatus(PlaylistStatus s)
	{
		this.status = s;
		// This name must equal the one used in readStatus(); otherwise the static helpers report
		// UNKNOWN.
		SharedPreferences p = getSharedPreferences("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager", Context.MODE_PRIVATE);
		if (p == null)
			return;
		SharedPreferences.Editor ed = p.edit();
		if (ed == null)
			return;
		ed.putString("STATUS", s.name());
		// commit() is synchronous, so the stored status is current before any broadcast that
		// follows.
		ed.commit();
	}
	
	/**
	 * Broadcasts an error which occurred during a task.
	 * @param filename The name of the file associated with the operation (may be {@code null}).
	 * @param playlistId The id of the playlist being expanded (may be {@code null} for other operations).
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// Build the broadcast message
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The reported status is the field's value, so callers must set the status first.
		errorIntent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			errorIntent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", filename);
		// The playlist id extra is used to send back information to a caller
		if (playlistId != null)
			errorIntent.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		// Broadcast the message to other interested components
		sendBroadcast(errorIntent);
	}
	
	/**
	 * Returns whether the playlist manager is expanding a playlist at the moment.
	 * @param context Context wrapper to be used for finding the status of the playlist manager.
	 * @return {@code true} if the manager is expanding a playlist.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		// Reading shared preferences lets any component check the status without binding. The
		// value is the last one committed and is not reset when the service stops.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns a value that informs whether the playlist manager is already loading or expanding a playlist.
	 * @param context Context wrapper to be used for finding the status of the playlist manager.
	 * @return {@code true} if either loading or expanding a playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.LOADING
			|| currentStatus == PlaylistStatus.EXPANDING;
	}

	
	/**
	 * Returns a value that informs whether the playlist manager is already saving or expanding a playlist.
	 * @param context Context wrapper to be used for finding the status of the playlist manager.
	 * @return {@code true} if either saving or expanding a playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus currentStatus = readStatus(context);
		return currentStatus == PlaylistStatus.SAVING
			|| currentStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	/**
	 * This runs on the main thread while the worker thread may still be in onHandleIntent(), so
	 * tasks are only flagged, not awaited.
	 */
	@Override
	public void onDestroy() 
	{
		// If the service is killed while saving the playlist,
		// just allow the operation to continue!
		 
		// Set the status of the ongoing file operation to cancelled
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending()))
		{
			// The flag is seen by loadPlaylist(), which checks isCancelled() after load() returns.
			playlistFile.state = TaskState.CANCELLED;
		}

		// If the service is killed while expanding the playlist,
		// just ask the expander to stop the current transaction
		if (expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Requests are handled sequentially on the worker thread. CANCEL would arrive here only after
	 * the work it targets, so onStartCommand() handles it instead.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// Exit if the intent is null
		if (intent == null)
			return;
		
		final String action = intent.getAction();

		if ("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.action.LOAD".equals(action))
		{		
			// Record the status
			setStatus(PlaylistStatus.LOADING);
			// Extract extra intent values
			String filename = intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME");
			// The default limit of 86400000 ms equals 24 × 60 × 60 × 1000, which is one day.
			long maxAge = intent.getLongExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
			
			// If the filename is null or empty, return an error
			if (filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// Load the playlist from the disk
			Playlist newPlaylist = loadPlaylist(filename, maxAge);
			
			// If the task has been cancelled return a negative answer
			if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()))
			{
				// Even a fully read playlist is dropped if a cancel came in, and the current
				// playlist stays unchanged.
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// Broadcast the result
			if (newPlaylist != null)
			{

				if (newPlaylist != null)
				{	
					Intent loaded = new Intent();
					loaded.setAction("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.PLAYLIST_LOADED");
					loaded.addCategory(Intent.CATEGORY_DEFAULT);
					// The current playlist changes only on a successful, uncancelled load.
					// Failures keep the previous one.
					Radio165760_PlaylistManager.currentPlaylist = newPlaylist;
					loaded.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(loaded);
				}
			}
			else
			{
				Intent notLoaded = new Intent();
				notLoaded.setAction("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
				// The status set by loadPlaylist() lets receivers distinguish a stale file from a
				// missing or unreadable one.
				notLoaded.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.STATUS", status.name());
				notLoaded.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(notLoaded);
			}
		}
		else if ("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.action.EXPAND".equals(action))
		{
			// Record the status
			setStatus(PlaylistStatus.EXPANDING);

			// Create a new playlist from the current one, by using a PlaylistExpander object
			final Playlist existingPlaylist = Radio165760_PlaylistManager.currentPlaylist;

			// If the current playlist is null there is nothing to be expanded
			if (existingPlaylist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			// The original id is kept so that cancel and error broadcasts refer to the playlist
			// being expanded.
			final String id = existingPlaylist.getId();

			// Extract extra intent values
			boolean saveAfter; 
			// All four resource ids must be supplied. The default 0 is never a valid resource id,
			// so getStringArray() would throw Resources.NotFoundException.
			int albumFilesId 		= intent.getIntExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILES_RES_ID", 0);
			int albumTitlesId 		= intent.getIntExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TITLES_RES_ID", 0);
			int albumDescriptionsId	= intent.getIntExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			int albumTypesId 		= intent.getIntExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
			String filename 		= intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME");
			// Saving is skipped for a null or empty filename.
			saveAfter 				= filename != null && !"".equals(filename) ? intent.getBooleanExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;

			// If the task has been cancelled return a negative answer
			Playlist newPlaylistObject;
			// Only a cancel that arrived before expansion is seen here. A cancel during build() is
			// caught by the expander check below.
			if (cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, existingPlaylist.getId());
				return;
			}
			else
			{
				// If the playlist is not null, expand it
				if (existingPlaylist != null)
				{
					final Resources res = getResources();
					if(res != null)
					{
						// Create the playlist expander
						expander = new PlaylistExpander(existingPlaylist.getId(), existingPlaylist.getName());
						if (expander != null)
						{	
							// Load the string arrays containing the album information from the resources
							String[] filenames 			= res.getStringArray(albumFilesId);
							String[] titles 			= res.getStringArray(albumTitlesId);
							String[] descriptions 		= res.getStringArray(albumDescriptionsId);
							String[] trackTypes 		= res.getStringArray(albumTypesId);
							// Build the new playlist from the current one
							newPlaylistObject = expander
									.withTracks(existingPlaylist.getTracks())
									.setPlayOrder(existingPlaylist.getPlayOrder())
									.setPosition(existingPlaylist.getCurrentIndex())
									.setRepeatMode(existingPlaylist.getRepeatMode())
									.withTracks(filenames, titles, descriptions, trackTypes)
									.build();
						}
						else
						{	newPlaylistObject = null;
						}
					}
					else
					{	newPlaylistObject = null;
					}
				}
				else
				{	newPlaylistObject = null;
				}
			}

			// If the task has been cancelled return a negative answer
			if (expander != null && expander.isCancelled())
			{
				// This runs after build() because the expander can be cancelled from the main
				// thread while building. The result is then discarded and the current playlist
				// kept.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
				return;
			}

			// If the new playlist object is not null, send an intent to update it
			if (newPlaylistObject != null)
			{

				// If saveAfter is set, savePlaylist() overwrites this status with SAVING and then
				// SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);

				if (newPlaylistObject != null)
				{
					Intent expanded = new Intent();
					expanded.setAction("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					expanded.addCategory(Intent.CATEGORY_DEFAULT);
					// The new playlist is assigned before broadcasting, so getCurrentPlaylist()
					// returns it to receivers.
					Radio165760_PlaylistManager.currentPlaylist = newPlaylistObject;
					expanded.putExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.PLAYLIST_ID", newPlaylistObject.getId());
					sendBroadcast(expanded);
				}

				// If saving was requested along with the expansion, then write the playlist to disk
				// (broadcasts are handled by the savePlaylist() method)
				if (saveAfter)
					savePlaylist(newPlaylistObject, filename);
			}
			// Otherwise, send out a message informing of an error
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
				return;
			}
		}
		else if ("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.action.SAVE".equals(action))
		{
			// Record the status
			setStatus(PlaylistStatus.SAVING);
			// Save the current playlist to disk
			savePlaylist(Radio165760_PlaylistManager.currentPlaylist, intent.getStringExtra("com.calteto.bladi.nouvelle.version.PlaylistManager.extra.FILENAME"));
		}
		else if ("com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.action.CANCEL".equals(action))
		{
			// Cancellation is handled in onStartCommand()
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand() runs on the main thread immediately, while onHandleIntent() would only
		// reach CANCEL after the current request.
		if (intent != null && "com.calteto.bladi.nouvelle.version.Radio165760.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			// Signal that the operation has been cancelled
			cancelled = true;
			// Set the status of the file to "cancelled"
			if (playlistFile != null)
				playlistFile.state = TaskState.CANCELLED;
			// Also if the playlist expander is active
			if (expander != null)
				expander.cancel();
			
			// After stopSelf(), onDestroy() flags any load or expansion still in progress.
			stopSelf();
		}
		// The CANCEL intent is still passed to the superclass and queued; onHandleIntent() ignores
		// it.
		return super.onStartCommand(intent, flags, startId);
	}
}
