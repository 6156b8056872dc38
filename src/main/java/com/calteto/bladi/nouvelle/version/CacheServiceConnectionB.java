package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {

    CacheServiceConnectionB(Radio165766 radio) {
        this.radio = radio;
    }

    /**
     * The cache file is loaded right after binding. cacheServiceBound stays true until the service
     * disconnects.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.loadCacheFile("Radio165766_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // The flag is cleared before the cache slot is dropped.
        radio.cacheServiceBound = false;
        radio.cacheStore = null;
    }

    final Radio165766 radio;
}
