/*
 * Receives ringtone service broadcasts for the radio activity; the success and error actions are
 * both matched, but neither does anything.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165758$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio165758 activity;

	public Radio165758$SetRingtoneReceiver(Radio165758 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.calteto.bladi.nouvelle.version.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.calteto.bladi.nouvelle.version.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
