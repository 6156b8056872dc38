package com.calteto.bladi.nouvelle.version;

/**
 * Stores the AudioCacheService on connect and loads the cache file named for Radio165760.
 * Disconnecting clears cacheServiceBound and cacheStore, while audioCacheService still holds the
 * last service.
 */
final class CacheServiceConnectionV2 implements android.content.ServiceConnection {
    final Radio165760 radio;
    
    CacheServiceConnectionV2(Radio165760 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(android.content.ComponentName className, android.os.IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        // The file name differs from Radio165759's, which keeps the two activities' caches apart.
        radio.audioCacheService.loadCacheFile("Radio165760_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(android.content.ComponentName className) {
        // The flag is cleared before the pending cache slot is dropped.
        radio.cacheServiceBound = false;
        radio.cacheStore = null;
    }
}
