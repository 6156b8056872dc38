package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver type for cache broadcasts. The owning activity is kept in a package-visible field.
 */
public class Radio165760$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio165760 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this screen.
    }
}
