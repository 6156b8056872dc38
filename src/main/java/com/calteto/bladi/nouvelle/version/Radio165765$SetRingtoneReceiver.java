/*
 * Receiver registered by the activity for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; onReceive compares the action with both names and takes no further action on either.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165765$SetRingtoneReceiver extends BroadcastReceiver
{

    public Radio165765$SetRingtoneReceiver(Radio165765 radio)
    {
        this.radio = radio;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(!"com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET".equals(action))
            "com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR".equals(action);
    }

    final Radio165765 radio;
}
