/*
 * When the dialog is cancelled, cancels a running metadata task with interruption allowed, forgets
 * the task and pending item, and removes dialog 3; with no task it does nothing.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.DialogInterface;

final class CancelTaskListener165757
  implements DialogInterface.OnCancelListener
{
  final Radio165757 radio;

  CancelTaskListener165757(Radio165757 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.metadataTask != null)
    {
      this.radio.metadataTask.cancel(true);
      this.radio.metadataTask = null;
      this.radio.pendingItem = null;
      this.radio.removeDialog(3);
    }
  }
}
