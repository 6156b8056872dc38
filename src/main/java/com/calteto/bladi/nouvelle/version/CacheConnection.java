/*
 * Ties Radio165764 to the cache service: on connect it stores the service on the screen and sets
 * the bound flag, and on disconnect it undoes both.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio165764's connection to AudioCacheService. The screen's cache file is loaded right after
 * binding.
 */
final class CacheConnection implements ServiceConnection {

    CacheConnection(Radio165764 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to the app's ServiceBinder to reach the service object itself.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        // The screen's entries are loaded before any sync task can read them through this service.
        radio.cacheService.loadCacheFile("Radio165764_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the cache store slot is dropped.
        radio.cacheServiceBound = false;
        Radio165764.clearCacheStore(radio);
    }

    final Radio165764 radio;
}
