package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared for cache broadcasts. Radio165766 registers no instance of it in onStart.
 */
public class Radio165766$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio165766 activity;
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling on this screen.
    }
}
