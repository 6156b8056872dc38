/*
 * Receives SetRingtoneService result broadcasts for the radio activity, which registers it in
 * onStart. It compares the action with the RINGTONE_SET and ERROR names, and no branch changes the
 * activity.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165763$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio165763 radio;

    public Radio165763$SetRingtoneReceiver(Radio165763 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET".equals(action)
                && "com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
