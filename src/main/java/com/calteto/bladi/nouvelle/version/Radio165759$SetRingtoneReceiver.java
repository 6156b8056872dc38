/*
 * Receives the ringtone service's two result broadcasts, RINGTONE_SET and ERROR, for the
 * Radio165759 activity passed to its constructor. Both branches are empty, so neither result
 * changes the screen.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165759$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio165759 radio;

    public Radio165759$SetRingtoneReceiver(Radio165759 activity) {
        super();
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
