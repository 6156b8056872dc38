/*
 * Builds a plain alert with the app name as its title, a fixed message and an OK button.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Builds dialog 0 of the screens: the notice that the playlist could not be loaded.
 */
final class DialogFactory {

    private DialogFactory() {
    }

    static Dialog create(Context context) {
        // The null listener means OK only closes the dialog. A new dialog is built on every call.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.unable_to_expand_playlist)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
