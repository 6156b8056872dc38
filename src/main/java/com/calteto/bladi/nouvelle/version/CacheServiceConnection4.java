package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

    CacheServiceConnection4(Radio165765 radio) {
        this.radio = radio;
    }

    /**
     * The cache file is loaded right after binding. cacheServiceBound stays true until the service
     * disconnects.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.loadCacheFile("Radio165765_cache.dat");
        Radio165765.cacheEnabled();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the cache store is dropped.
        radio.cacheServiceBound = false;
        Radio165765.clearCacheStore(radio);
        Radio165765.cacheEnabled();
    }

    final Radio165765 radio;
}
