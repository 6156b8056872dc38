/*
 * Fans out each cache status change from the map to two places: first the service's broadcast,
 * then its optional callback.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Installed on the cache map by AudioCacheService: each state change goes out as a STATUS_CHANGE
 * broadcast and on to the listener set with the service's own setCallback, if any.
 */
public class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    public ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String localUri, CacheState status) {
        service.broadcastStatusChange(localUri, status);
        // The field is read once into a local, so if another thread clears it between the check
        // and the call, the old listener still gets this change and no NullPointerException
        // occurs.
        CacheListener callback = service.callback;
        if (callback != null) {
            callback.onStatusChanged(localUri, status);
        }
    }
}
