package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionCopy
    implements ServiceConnection
{

    CacheServiceConnectionCopy(Radio165763 radio165763)
    {
        radio = radio165763;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Stores the service and marks it bound, then has it load this activity's own cache file.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.audioCacheService.loadCacheFile("Radio165763_cache.dat");
        Radio165763.getPlaybackMode();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // On loss the flag is cleared and clearCacheState runs. The audioCacheService reference
        // itself stays set.
        radio.serviceBound = false;
        Radio165763.clearCacheState(radio);
        Radio165763.getPlaybackMode();
    }

    final Radio165763 radio;
}
