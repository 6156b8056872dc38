/*
 * Persists one cache map per intent on the IntentService worker thread and reports the outcome by
 * broadcast. Every answer carries the request's file name, so the caller can match it. The map
 * arrives as a Parcelable extra and is written with AudioCacheMap.writeTo, the layout
 * AudioCacheLoader reads back.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache map given in AUDIO_CACHE to the app's private file named in FILENAME, one
 * request at a time on its worker thread, and answers with SAVED, CANCELLED or ERROR carrying that
 * FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    public static final String BROADCAST_SAVED     = "com.calteto.bladi.nouvelle.version.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_CANCELLED = "com.calteto.bladi.nouvelle.version.AudioCacheSaver.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR     = "com.calteto.bladi.nouvelle.version.AudioCacheSaver.broadcast.ERROR";
    public static final String EXTRA_AUDIO_CACHE   = "com.calteto.bladi.nouvelle.version.extra.AUDIO_CACHE";
    public static final String EXTRA_FILENAME      = "com.calteto.bladi.nouvelle.version.extra.FILENAME";
    /**
     * Set when the service is stopped while a save runs; that save is then reported CANCELLED.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onDestroy() {
        // A save still running when this is set completes its write, then reports CANCELLED
        // instead of SAVED.
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent in) {
        String fileName = in.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap map = in.getParcelableExtra(EXTRA_AUDIO_CACHE);
        try {
            // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    openFileOutput(fileName, Context.MODE_PRIVATE)));
            try {
                map.writeTo(out);
            } finally {
                // Closing flushes the buffer, so an IOException from the flush also ends in ERROR.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            broadcast(BROADCAST_ERROR, fileName);
            return;
        }
        // Cancellation is checked after the write, so a CANCELLED answer still leaves the file
        // written.
        broadcast(cancelled ? BROADCAST_CANCELLED : BROADCAST_SAVED, fileName);
    }

    private void broadcast(String action, String fileName) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(intent);
    }
}
