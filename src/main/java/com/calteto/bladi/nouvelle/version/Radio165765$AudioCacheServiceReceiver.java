/*
 * Broadcast receiver whose onReceive calls Radio165765.cacheEnabled() for any broadcast it gets;
 * that static check returns false and changes no state.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165765$AudioCacheServiceReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        Radio165765.cacheEnabled();
    }

    Radio165765 radio;

    public Radio165765$AudioCacheServiceReceiver()
    {
    }
}
