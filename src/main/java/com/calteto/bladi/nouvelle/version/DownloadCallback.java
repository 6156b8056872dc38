/*
 * Holds the cancel flag for one transfer and passes progress on to FileDownloader's broadcast for
 * that URI.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Links one running transfer to its FileDownloader: HttpDownloader reports progress through it
 * and stops once cancelled is set.
 */
public class DownloadCallback {
    /**
     * Set on the main thread by a cancel request or onDestroy, read by the transfer's worker.
     */
    volatile boolean cancelled;
    private final FileDownloader downloader;
    private final String fromUri;

    public DownloadCallback(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    /**
     * Called on the transfer's worker thread after each written block. totalBytes is -1 when the
     * server sends no usable content length.
     */
    void onProgress(long progressBytes, long totalBytes) {
        downloader.broadcastProgress(fromUri, progressBytes, totalBytes);
    }
}
