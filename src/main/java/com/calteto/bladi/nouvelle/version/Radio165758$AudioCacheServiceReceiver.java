/*
 * Broadcast receiver that keeps a field for the radio activity; its onReceive ignores every intent
 * delivered to it.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165758$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio165758 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
