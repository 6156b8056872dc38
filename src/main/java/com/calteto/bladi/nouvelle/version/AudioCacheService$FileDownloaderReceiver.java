package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Copies FileDownloader progress into the cache map and rebroadcasts it under AudioCache actions.
 * Events for URLs not in the map are ignored. cacheMap is non-null here because onDestroy
 * unregisters this receiver before clearing the map.
 */
public class AudioCacheService$FileDownloaderReceiver extends
		BroadcastReceiver {
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			final String fromURI = intent
					.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI");
			if (fromURI != null && fromURI.length() > 0
					&& service.cacheMap.contains(fromURI)) { // filter to control
														// multiple listeners
														// for the same file
														// download
				// first git it to Service
				final String filePath = intent
						.getStringExtra("com.calteto.bladi.nouvelle.version.extra.TO_PATH");
				service.cacheMap.setStatus(fromURI, CacheState.DOWNLOADING);
				// broadcast to the rest
				service.broadcastDownloading(fromURI, filePath);
			}
		}
		// This is a separate if rather than else-if; each action still matches only one branch.
		if ("com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			final String fromURI = intent
					.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI");
			if (fromURI != null && fromURI.length() > 0
					&& service.cacheMap.contains(fromURI)) { // filter to control
														// multiple listeners
														// for the same file
														// download
				// first git it to Service
				final String filePath = intent
						.getStringExtra("com.calteto.bladi.nouvelle.version.extra.TO_PATH");
				service.cacheMap.setCached(fromURI, true);
				service.cacheMap.setStatus(fromURI, CacheState.DOWNLOADED);
				final boolean autoplay = intent.getBooleanExtra(
						"com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", false);
				// broadcast to the rest
				service.broadcastDownloaded(fromURI, filePath, autoplay);
			}
		} else if ("com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String fromURI = intent
					.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI");
			// A cancellation only updates the map; nothing is rebroadcast.
			if (fromURI != null && fromURI.length() > 0
					&& service.cacheMap.contains(fromURI)) { // filter to control
														// multiple listeners
														// for the same file
														// download
				service.cacheMap.setStatus(fromURI, CacheState.CANCELLED);
			}
		} else if ("com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.ERROR".equals(action)) {
			final String fromURI = intent
					.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI");
			if (fromURI != null && fromURI.length() > 0
					&& service.cacheMap.contains(fromURI)) { // filter to control
														// multiple listeners
														// for the same file
														// download
				// first git it to Service
				service.cacheMap.setStatus(fromURI, CacheState.ERROR);
				// broadcast to the rest
				final String message = intent
						.getStringExtra("com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to the generic error broadcast.
				if (message != null && message.length() > 0) {
					service.broadcastErrorMessage(fromURI, message);
				} else {
					service.broadcastError();
				}
			}
		} // do nothing in other cases, event is relevant only if this Receiver
			// is
			// called from this->downloader
	}

	final AudioCacheService service;
}
