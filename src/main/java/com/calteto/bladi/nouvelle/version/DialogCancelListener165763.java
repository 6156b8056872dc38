/*
 * Resets Radio165763's track-info flag when the info dialog is cancelled, rather than closed with
 * a button.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

/**
 * Cancelling Radio165763's track info dialog (dialog 2), e.g. with the back key.
 */
final class DialogCancelListener165763
    implements DialogInterface.OnCancelListener
{

    DialogCancelListener165763(Radio165763 radio165763)
    {
        radio = radio165763;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Cancelling the dialog clears showingTrackInfo, which the info paths set before
        // showDialog(2).
        radio.showingTrackInfo = false;
    }

    /**
     * The screen whose flag is cleared; it is held for as long as the dialog keeps this listener.
     */
    final Radio165763 radio;
}
