/*
 * Receives the ringtone-set and ringtone-error broadcasts from SetRingtoneService that the
 * activity registers it for in onStart. It keeps the activity passed to its constructor.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165760$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio165760 activity;

    public Radio165760$SetRingtoneReceiver(Radio165760 radio165760) {
        this.activity = radio165760;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
