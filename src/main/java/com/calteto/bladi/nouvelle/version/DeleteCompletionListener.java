/*
 * Carries the URL and path of one deletion from AudioCacheService to the end of FileDeleteTask,
 * and applies the result back to the service.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Finishes AudioCacheService.deleteCachedFile once FileDeleteTask is done: a deleted file leaves
 * its entry not cached and READY, and is announced with DELETED; a file that could not be deleted
 * stays cached and is reported with an ERROR naming the URI.
 */
public class DeleteCompletionListener {
    private final AudioCacheService service;
    private final String fromURL;
    private final String filePath;

    public DeleteCompletionListener(AudioCacheService service, String fromURL, String filePath) {
        this.service = service;
        this.fromURL = fromURL;
        this.filePath = filePath;
    }

    /**
     * Runs on the UI thread from onPostExecute. On success the cached flag and the status are
     * updated before the broadcast goes out.
     */
    void onDeleteComplete(boolean deleted) {
        if (deleted) {
            service.setCached(fromURL, false);
            service.setStatus(fromURL, CacheState.READY);
            service.broadcastDeleted(fromURL, filePath);
        } else {
            service.broadcastErrorFile(fromURL);
        }
    }
}
