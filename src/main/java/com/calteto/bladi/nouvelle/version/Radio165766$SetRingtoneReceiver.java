/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts that onStart registers it for,
 * keeping the screen passed at construction; it reads each intent's action but changes no state in
 * response.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165766$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio165766 activity;

    public Radio165766$SetRingtoneReceiver(Radio165766 audioService)
    {
        activity = audioService;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (!"com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR".equals(action);
        }
    }
}
