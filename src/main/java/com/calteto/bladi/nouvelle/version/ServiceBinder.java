/*
 * Binder that hands a bound client the Service instance that created it. The reference is fixed at
 * construction, and getService returns it unchanged.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.Service;
import android.os.Binder;

/**
 * Binder that AudioService and AudioCacheService return from onBind. A bound client gets the
 * running service back through getService and casts it to the class it bound to.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
