/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive only compares the
 * action with those two names and changes no state.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio165764$SetRingtoneReceiver
                                   extends BroadcastReceiver {
      /**
       * Set once by the constructor; onReceive doesn't read it.
       */
      final Radio165764 activity;
  
      public Radio165764$SetRingtoneReceiver(Radio165764 activity) {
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
