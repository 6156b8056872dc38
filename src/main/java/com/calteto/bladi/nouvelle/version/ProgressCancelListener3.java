/*
 * Cancel listener for Radio165766's progress dialog 3. It follows the same steps as the other
 * radio screens' listeners but writes metadataTask and pendingItem directly.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

/**
 * Cancelling Radio165766's "getting track info" spinner (dialog 3) stops the pending lookup.
 */
final class ProgressCancelListener3 implements DialogInterface.OnCancelListener {

    ProgressCancelListener3(Radio165766 radio) {
        this.radio = radio;
    }

    /**
     * With no load task nothing happens here. A cancelled task calls back nothing, so no info
     * dialog follows.
     */
    public final void onCancel(DialogInterface dialog) {
        if (radio.metadataTask != null) {
            radio.metadataTask.cancel(true);
            // Nulling metadataTask after cancel(true) makes a repeated cancel a no-op.
            radio.metadataTask = null;
            radio.pendingItem = null;
            // removeDialog forgets the managed spinner, so the next showDialog(3) creates it anew.
            radio.removeDialog(3);
        }
    }

    final Radio165766 radio;
}
