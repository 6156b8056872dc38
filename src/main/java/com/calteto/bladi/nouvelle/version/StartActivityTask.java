/*
 * Holds a context and an intent so the activity launch happens only when run is called, from
 * whatever executes this Runnable.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.Context;
import android.content.Intent;

/**
 * A task that starts an Activity.
 */
public final class StartActivityTask implements Runnable {

  private final Context context;

  private final Intent intent;

  public StartActivityTask(final Context context, final Intent intent) {
    this.context = context;
    this.intent = intent;
  }

  @Override
  public void run() {
    context.startActivity(intent);
  }

}
