/*
 * Cancelling the attached dialog clears showingTrackInfo, the flag QueueTrackInfoCallback sets
 * just before showDialog(2).
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class QueuePlayDialogCancelListener implements DialogInterface.OnCancelListener {
    
    final Radio165761 radio;
    
    QueuePlayDialogCancelListener(Radio165761 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
