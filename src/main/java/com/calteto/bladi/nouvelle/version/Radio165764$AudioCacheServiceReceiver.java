/*
 * Receives audio cache service broadcasts but only calls the fixed hasCacheControls flag and drops
 * its false result, changing nothing.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165764$AudioCacheServiceReceiver
                                   extends BroadcastReceiver {
      Radio165764 activity;
      
      @Override
      public void onReceive(Context context, Intent intent) {
          Radio165764.hasCacheControls();
      }
  }
