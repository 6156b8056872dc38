/*
 * Connects a Radio165762 screen to the cache service. On connect it stores the service, sets
 * cacheServiceBound and loads that screen's own cache file; on disconnect it clears the flag and
 * cacheStore.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
    implements ServiceConnection
{

    CacheServiceConnection3(Radio165762 radio)
    {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The cast expects a ServiceBinder; any other binder type throws ClassCastException here.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.loadCacheFile("Radio165762_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // On loss the flag and the cache slot are cleared. The audioCacheService reference
        // itself stays set.
        radio.cacheServiceBound = false;
        radio.cacheStore = null;
    }

    final Radio165762 radio;
}
