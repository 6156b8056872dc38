/*
 * Broadcast receiver holding a radio activity reference; each broadcast only copies that reference
 * into a local variable.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165763$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio165763 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio165763 radio = this.radio;
    }
}
