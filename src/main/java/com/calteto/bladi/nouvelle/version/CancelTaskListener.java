/*
 * On dialog cancel, stops the radio's running track-info task with cancel(true), clears the task
 * and pending track references, and removes dialog 3.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    CancelTaskListener(Radio165765 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task in progress, cancelling leaves everything, including dialog 3, untouched.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio165765.clearTrackInfoTask(radio);
            Radio165765.clearPendingTrackItem(radio);
            radio.removeDialog(3);
        }
    }

    final Radio165765 radio;
}
