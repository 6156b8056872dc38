/*
 * Cancel listener for Radio165764's progress dialog 3. It stops the running info task and then
 * clears the activity's lookup state through Radio165764's static helpers.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

/**
 * Cancelling Radio165764's "getting track info" spinner (dialog 3) stops the pending lookup.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {

    ProgressCancelListener2(Radio165764 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        // Only a running task is cancelled and its state cleared. With no task, dialog 3 is left
        // in place.
        if (radio.infoTask != null) {
            // The task is cancelled before either helper runs, while infoTask still refers to it.
            radio.infoTask.cancel(true);
            Radio165764.clearInfoTask(radio);
            Radio165764.clearPendingItem(radio);
            // removeDialog drops the managed dialog, so a later showDialog(3) builds a new spinner
            // and this one is not restored after recreation.
            radio.removeDialog(3);
        }
    }

    final Radio165764 radio;
}
