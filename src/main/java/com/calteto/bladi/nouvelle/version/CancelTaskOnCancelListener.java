/*
 * When its dialog is cancelled, this cancels a running infoLoadTask with interruption, clears the
 * task and pendingInfoItem, and removes dialog 3; with no task it does nothing.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio165759 radio;
    
    CancelTaskOnCancelListener(Radio165759 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoLoadTask != null) {
            radio.infoLoadTask.cancel(true);
            radio.infoLoadTask = null;
            radio.pendingInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
