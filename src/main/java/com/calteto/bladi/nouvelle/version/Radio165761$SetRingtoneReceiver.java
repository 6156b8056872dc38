/*
 * Receives the ringtone service's result broadcasts for the activity that registers it in onStart;
 * onReceive reads the intent action and compares it with the RINGTONE_SET and ERROR names.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165761$SetRingtoneReceiver extends BroadcastReceiver
{

    final Radio165761 radio;

    public Radio165761$SetRingtoneReceiver(Radio165761 radio1)
    {
        super();
        radio = radio1;
    }

	@Override
	public void onReceive(Context ctx, Intent intent)
	{
		String action = intent.getAction();
		if ("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
