/*
 * Runs File.delete on AsyncTask's background thread and passes the result to a
 * DeleteCompletionListener.
 */
package com.calteto.bladi.nouvelle.version;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the UI thread and hands the outcome to its listener on the UI thread.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCompletionListener listener;

    public FileDeleteTask(DeleteCompletionListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used. File.delete returns false when the file is absent or cannot
        // be removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // The Boolean is never null, because doInBackground boxes a primitive result.
        listener.onDeleteComplete(deleted.booleanValue());
    }
}
