/*
 * A broadcast receiver that holds a Radio165759 field and takes no action on any intent it
 * receives.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165759$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio165759 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
