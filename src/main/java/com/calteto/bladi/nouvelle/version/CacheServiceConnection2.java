/*
 * Tracks the binding to the audio cache service. Connecting stores the service, sets
 * cacheServiceBound and loads the cache file "Radio165761_cache.dat". Disconnecting clears the
 * flag and the activity's cache store.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    
    final Radio165761 radio;
    
    CacheServiceConnection2(Radio165761 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder, or this cast fails.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
                .getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.loadCacheFile("Radio165761_cache.dat");
        Radio165761.usesAudioCache();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.radio.cacheServiceBound = false;
        Radio165761.clearCacheStore(this.radio);
        Radio165761.usesAudioCache();
    }
}
