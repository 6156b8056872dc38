/*
 * Only adapts the constructor: it takes the receiver, passes the receiver's service to
 * ServiceCacheListener and adds no behaviour.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Installed by the loader receiver on a map read from a cache file; it reports to the receiver's
 * service as ServiceCacheListener does.
 */
public class LoaderCacheListener extends ServiceCacheListener {
    public LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
