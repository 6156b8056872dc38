/*
 * An IntentService that downloads one URL per queued intent on its worker thread to a file and
 * reports each stage through broadcasts that carry the source URL. onHandleIntent reads the intent
 * extras and calls downloadFile. downloadFile resolves the destination, holds a Wi-Fi lock and
 * hands the connection to HttpDownloader together with a fresh DownloadCallback. Cancel requests
 * arrive in onStartCommand on the main thread and set the cancelled flags on the service and on
 * the current callback. The worker checks its own flag after downloadFile returns, and the
 * currentUri, cancelled and progressCallback fields are shared between the two threads.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Each broadcast built below puts EXTRA_FROM_URI, so a receiver can tell which download an
     * event belongs to.
     */
    public static final String BROADCAST_DOWNLOADING = "com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_PROGRESS    = "com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_DOWNLOADED  = "com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_ERROR       = "com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_CANCELLED   = "com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.CANCELLED";
    public static final String EXTRA_FROM_URI        = "com.calteto.bladi.nouvelle.version.extra.FROM_URI";
    public static final String EXTRA_PROGRESS_BYTES  = "com.calteto.bladi.nouvelle.version.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES     = "com.calteto.bladi.nouvelle.version.extra.TOTAL_BYTES";
    public static final String EXTRA_TO_PATH         = "com.calteto.bladi.nouvelle.version.extra.TO_PATH";
    public static final String EXTRA_AUTOPLAY        = "com.calteto.bladi.nouvelle.version.extra.AUTOPLAY";
    public static final String EXTRA_ERROR_MESSAGE   = "com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE";
    public static final String EXTRA_ACCEPT_HEADER   = "com.calteto.bladi.nouvelle.version.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.calteto.bladi.nouvelle.version.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE       = "com.calteto.bladi.nouvelle.version.extra.OVERWRITE";
    /**
     * A cancel intent may carry EXTRA_FROM_URI; without it, whatever download is running is
     * cancelled.
     */
    public static final String ACTION_CANCEL         = "com.calteto.bladi.nouvelle.version.FileDownloader.action.CANCEL";
    /**
     * Volatile because cancel requests and onDestroy use these on the main thread while
     * onHandleIntent sets and reads them on the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * Set at the start of each handled intent and compared by onStartCommand to decide whether a
     * cancel matches the running download.
     */
    private volatile String currentUri;
    /**
     * Replaced for every download that reaches the network step, so a cancel flags only the latest
     * callback.
     */
    volatile DownloadCallback progressCallback;

    // Must create a default constructor
    public FileDownloader() {
        // Used to name the worker thread, important only for debugging.
        super("FileDownloader");
    }

    /**
     * Returns the destination file on success or when an existing file is kept, and null for
     * missing arguments or after an IOException has been broadcast as an error. The
     * IllegalArgumentException for an unguessable name is not caught here.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
        if (fromUri == null || toPath == null) {
            return null;
        }

        File to = new File(toPath);
        // For example, with toPath "/sdcard/Music" being a directory and a URL ending in
        // "song.mp3", the target becomes /sdcard/Music/song.mp3.
        if (to.isDirectory()) {
            // A directory was given: guess a file name from the source URL.
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            to = new File(to, filename);
        }

        // This early return sends no downloading broadcast, but onHandleIntent still reports the
        // file as downloaded.
        if (!overwrite && to.exists()) {
            // File already downloaded, return the File object
            return to;
        }

        // The lock is held only for the transfer and is released in the finally block.
        WifiManager.WifiLock wifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

        try {
            if (wifiLock != null) {
                // With reference counting off, the single release in finally undoes the acquire.
                wifiLock.setReferenceCounted(false);
                // A device that refuses the lock only logs the exception, and the download goes
                // ahead without it.
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
            final String destPath = to.getAbsolutePath();
            broadcastDownloading(fromUri, destPath);
            // Stored in the field so the main thread can flag it; the local copy keeps this
            // download's callback even if the field changes.
            progressCallback = new DownloadCallback(this, fromUri);
            DownloadCallback callback = progressCallback;
            if (fromUri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection connection = HttpDownloader.openConnection(fromUri, acceptHeader, null, 30000, 60000);
            if (connection != null) {
                // The content type is checked before the body is read. FileNotFoundException is an
                // IOException, so the catch below turns it into an error broadcast.
                if (unacceptableMimeTypes != null && HttpDownloader.hasUnacceptableContentType(connection, unacceptableMimeTypes)) {
                    connection.disconnect();
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                HttpDownloader.downloadToFile(connection, to, callback);
            }
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage());
            return null;
        } finally {
            // isHeld guards the case where acquire threw or was skipped.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return to;
    }

    private void broadcastCancelled(String fromUri) {
        Intent in = new Intent();
        in.setAction(BROADCAST_CANCELLED);
        in.putExtra(EXTRA_FROM_URI, fromUri);
        in.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(in);
    }

    private void broadcastError(String fromUri, String errorMessage) {
        Intent in = new Intent();
        in.setAction(BROADCAST_ERROR);
        in.addCategory(Intent.CATEGORY_DEFAULT);
        in.putExtra(EXTRA_FROM_URI, fromUri);
        in.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        sendBroadcast(in);
    }

    private void broadcastDownloading(String fromUri, String toPath) {
        Intent in = new Intent();
        in.setAction(BROADCAST_DOWNLOADING);
        in.addCategory(Intent.CATEGORY_DEFAULT);
        in.putExtra(EXTRA_FROM_URI, fromUri);
        in.putExtra(EXTRA_TO_PATH, toPath);
        sendBroadcast(in);
    }

    /**
     * Not private, so other code in this package can report progress for a download.
     */
    final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
        Intent in = new Intent();
        in.setAction(BROADCAST_PROGRESS);
        in.addCategory(Intent.CATEGORY_DEFAULT);
        in.putExtra(EXTRA_FROM_URI, fromUri);
        in.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        in.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(in);
    }

    private void broadcastDownloaded(String fromUri, String destPath, boolean autoplay) {
        Intent in = new Intent();
        in.setAction(BROADCAST_DOWNLOADED);
        in.addCategory(Intent.CATEGORY_DEFAULT);
        in.putExtra(EXTRA_FROM_URI, fromUri);
        in.putExtra(EXTRA_TO_PATH, destPath);
        in.putExtra(EXTRA_AUTOPLAY, autoplay);
        sendBroadcast(in);
    }

    @Override
    public void onDestroy() {
        // Flags any running transfer as cancelled when the service is torn down.
        cancelled = true;
        if (progressCallback != null) {
            progressCallback.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent in) {
        // Cancel intents are also queued by super.onStartCommand, so they reach this method too.
        if (ACTION_CANCEL.equals(in.getAction())) {
            return; // a cancel is done in onStartCommand and has no download to run
        }
        currentUri = in.getStringExtra(EXTRA_FROM_URI);
        // A cancel applies to the download it named; the ones queued behind it still run.
        cancelled = false;
        String toPath = in.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = in.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = in.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true, so an existing file is replaced unless the caller opts out.
        boolean overwrite = in.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (currentUri == null || toPath == null) {
            // currentUri may be null here, and the error broadcast carries it as it is.
            broadcastError(currentUri, getString(R.string.error_invalid_parameters));
            return;
        }

        File dest = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);

        // Cancellation is checked before the null result, so a cancelled download that also failed
        // is reported as cancelled after its error broadcast.
        if (cancelled) {
            // Download was cancelled
            broadcastCancelled(currentUri);
            return;
        }

        // A null result means downloadFile has already broadcast the error.
        if (dest == null) {
            return;
        }

        boolean autoplay = in.getBooleanExtra(EXTRA_AUTOPLAY, false);
        broadcastDownloaded(currentUri, dest.getAbsolutePath(), autoplay);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                // This runs on the main thread before the intent is queued, so it can only match
                // the running download, not queued ones. An empty URL matches nothing; for
                // example, a cancel for "b" while "a" runs is ignored.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUri))) {
                    // Cancel download
                    cancelled = true;
                    if (progressCallback != null) {
                        progressCallback.cancelled = true;
                    }
                    // Reported right away even though the worker finds out only when downloadFile
                    // returns.
                    broadcastCancelled(currentUri);
                }
            }
        }
        // Queues every intent, cancels included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
