/*
 * Cancelling the dialog this listener is attached to clears showingTrackInfo, the flag
 * RadioTrackInfoCallback sets before showDialog(2).
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class PlayDialogCancelListener implements DialogInterface.OnCancelListener {
    
    final Radio165760 radio;
    
    PlayDialogCancelListener(Radio165760 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
