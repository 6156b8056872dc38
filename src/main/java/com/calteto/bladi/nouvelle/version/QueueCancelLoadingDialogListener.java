/*
 * Cancelling the loading dialog stops the track info loader with cancel(true), clears the loader
 * and the item being fetched, and removes dialog 3. If no loader is running, nothing happens.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class QueueCancelLoadingDialogListener implements DialogInterface.OnCancelListener {
    
    final Radio165761 radio;
    
    QueueCancelLoadingDialogListener(Radio165761 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.radio.trackInfoLoader != null) {
            this.radio.trackInfoLoader.cancel(true);
            Radio165761.clearTrackInfoLoader(this.radio);
            Radio165761.clearGettingTrackInfoItem(this.radio);
            this.radio.removeDialog(3);
        }
        
    }
}
