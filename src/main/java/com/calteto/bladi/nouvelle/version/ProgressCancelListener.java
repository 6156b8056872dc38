/*
 * Cancel listener for Radio165763's progress dialog 3. When the user backs out of the spinner, it
 * cancels the running load task and clears the fields the activity keeps for that lookup.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

/**
 * Cancelling Radio165763's "getting track info" spinner (dialog 3) stops the pending lookup.
 */
final class ProgressCancelListener
    implements DialogInterface.OnCancelListener
{

    ProgressCancelListener(Radio165763 radio165763)
    {
        radio = radio165763;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no load task, cancelling does nothing here and dialog 3 is not removed by this
        // listener. A cancelled task calls back nothing, so no info dialog follows.
        if(radio.loadTask != null)
        {
            // cancel(true) runs while loadTask still refers to the task, and nulling it afterwards
            // makes a second cancel do nothing.
            radio.loadTask.cancel(true);
            radio.loadTask = null;
            radio.trackInfoItem = null;
            // removeDialog drops the managed dialog as well, so the next showDialog(3) builds a
            // fresh spinner and the old one is not brought back after recreation.
            radio.removeDialog(3);
        }
    }

    final Radio165763 radio;
}
