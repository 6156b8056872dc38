/*
 * Broadcast receiver whose onReceive only calls Radio165761.usesAudioCache, a method that always
 * returns false, and ignores its result.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165761$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Radio165761 radio;

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        Radio165761.usesAudioCache();
    }

}
