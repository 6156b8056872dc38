/*
 * Applies the results of an AudioCacheSaver run to the owning AudioCacheService. SAVED, CANCELLED
 * and ERROR are each handled only when the FILENAME extra matches service.saveFileName. For a
 * match, the outcome is rebroadcast and saving and saveFileName are cleared. Then any load that
 * loadCacheFile queued in pendingLoadName is started. The queued load runs on every outcome, so a
 * failed or cancelled save does not block the switch to another cache file.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.calteto.bladi.nouvelle.version.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			final String fileName =
					intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME");
			if (fileName != null && fileName.equals(service.saveFileName)) {
				service.broadcastSaved(fileName);
				service.saving = false;
				// Clearing saveFileName before starting the queued load lets startSaver accept
				// this name again later.
				service.saveFileName = "";
				if (service.pendingLoadName != null &&
						service.pendingLoadName.length() > 0) {
					// startLoader empties pendingLoadName itself when it starts that name. The
					// next line also empties it when startLoader skips the name, for example
					// because the same file is already loading.
					service.startLoader(service.pendingLoadName);
					service.pendingLoadName = "";
				}
			}
		} else if ("com.calteto.bladi.nouvelle.version.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			final String fileName =
					intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME");
			if (fileName != null && fileName.equals(service.saveFileName)) {
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.saveFileName = "";
				if (service.pendingLoadName != null &&
						service.pendingLoadName.length() > 0) {
					service.startLoader(service.pendingLoadName);
					service.pendingLoadName = "";
				}
			}
		} else if ("com.calteto.bladi.nouvelle.version.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			final String fileName =
					intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME");
			if (fileName != null && fileName.equals(service.saveFileName)) {
				service.broadcastError();
				service.saving = false;
				service.saveFileName = "";
				if (service.pendingLoadName != null &&
						service.pendingLoadName.length() > 0) {
					service.startLoader(service.pendingLoadName);
					service.pendingLoadName = "";
				}
			}
		}
	}

	final AudioCacheService service;
}
