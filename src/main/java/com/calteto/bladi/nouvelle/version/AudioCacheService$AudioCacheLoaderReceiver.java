/*
 * Applies the results of an AudioCacheLoader run to the owning AudioCacheService. It handles
 * LOADED, CANCELLED and ERROR broadcasts the same way. Each one is acted on only when its FILENAME
 * extra names the load the service is waiting on, so results for any other load are dropped. The
 * receiver then rebroadcasts the outcome and clears the service's loading state.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.calteto.bladi.nouvelle.version.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			final String fileName = intent
					.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME");
			// A null name, or a name other than loadFileName, is ignored.
			if (fileName != null && fileName.equals(service.loadFileName)) {
				service.cacheFileName = fileName;
				// The loaded map replaces the service's map as a whole. The cast requires the
				// extra to be an AudioCacheMap.
				service.cacheMap = (AudioCacheMap) intent
						.getParcelableExtra("com.calteto.bladi.nouvelle.version.extra.AUDIO_CACHE");
				// If this name was also queued behind a save, the queue is emptied so the saver
				// receiver does not start the same load again.
				if (fileName.equals(service.pendingLoadName)) {
					service.pendingLoadName = "";
				}
				// The listener set in onCreate was on the replaced map, so the new map gets its
				// own listener here.
				service.cacheMap.setCallback(new LoaderCacheListener(this));
				service.broadcastLoaded(fileName);
				service.loading = false;
				// Resetting to "" lets a later startLoader call for this same file pass its
				// duplicate check.
				service.loadFileName = "";
			}
		} else if ("com.calteto.bladi.nouvelle.version.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent
					.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadFileName)) {
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadFileName = "";
			}
		} else if ("com.calteto.bladi.nouvelle.version.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			final String fileName = intent
					.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadFileName)) {
				service.broadcastError();
				service.loading = false;
				service.loadFileName = "";
			}
		}
	}

	final AudioCacheService service;
}
