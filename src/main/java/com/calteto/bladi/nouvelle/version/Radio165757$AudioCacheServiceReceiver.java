/*
 * Declares a broadcast receiver that holds a field for the radio list activity; received intents
 * cause no change to that activity.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles notifications from the audio cache service.
 */
public class Radio165757$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio165757 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
