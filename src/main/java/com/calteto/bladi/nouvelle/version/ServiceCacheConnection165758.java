/*
 * On connect, stores the cache service on the activity, marks it bound and loads the activity's
 * cache file. On disconnect, clears the bound flag and cacheStore but leaves audioCacheService
 * set.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the audio cache service binding for Radio165758 through cacheServiceBound and its own
 * cache file.
 */
final class ServiceCacheConnection165758
  implements ServiceConnection
{
  final Radio165758 radio;

  ServiceCacheConnection165758(Radio165758 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder is cast to ServiceBinder, so a binder of any other type throws ClassCastException
    // here.
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.radio.cacheServiceBound = true;
    this.radio.audioCacheService.loadCacheFile("Radio165758_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.cacheServiceBound = false;
    this.radio.cacheStore = null;
  }
}
