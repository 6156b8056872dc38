/*
 * Broadcast receiver the activity registers for the ringtone service's set and error actions; it
 * keeps a reference to the activity and reads each intent's action, but no branch changes the
 * activity or shows a result.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from setting ringtones, notifications, or alarms.
 */
public class Radio165757$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio165757 activity;

    public Radio165757$SetRingtoneReceiver(Radio165757 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR".equals(action);
        }
    }
}
