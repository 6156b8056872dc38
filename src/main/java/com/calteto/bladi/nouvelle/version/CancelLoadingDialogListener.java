/*
 * When the loading dialog is cancelled, stops any running load task with cancel(true), forgets the
 * pending item and removes dialog 3. With no load task, the cancel does nothing.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class CancelLoadingDialogListener implements DialogInterface.OnCancelListener {
    
    final Radio165760 radio;
    
    CancelLoadingDialogListener(Radio165760 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.radio.loadTask != null) {
            this.radio.loadTask.cancel(true);
            this.radio.loadTask = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
        
    }
}
