package com.calteto.bladi.nouvelle.version;

import android.content.Context;

/**
 * App-wide state that the screens set up when they are created.
 */
final class AppUtils {

    /** The application context, kept from the first screen created in this process. */
    static Context appContext;

    private AppUtils() {
    }

    /**
     * Keeps the application context of the first screen; later calls change nothing.
     */
    static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }
}
