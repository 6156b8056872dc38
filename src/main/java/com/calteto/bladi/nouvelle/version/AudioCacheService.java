/*
 * Android service that owns the audio cache map, a CacheStore keyed by source URI, and drives
 * helper services around it. FileDownloader fetches files, AudioCacheSaver writes the map to a
 * named file and AudioCacheLoader reads one back. Requests arrive as intents through
 * onStartCommand or as direct calls from a bound client. Each helper reports back by broadcast to
 * one of three receivers registered in onCreate. These receivers update this service's
 * package-private fields and rebroadcast AudioCache.broadcast intents to the rest of the app. The
 * CacheStore methods forward to cacheMap and fall back to empty answers once onDestroy has set it
 * to null.
 */
package com.calteto.bladi.nouvelle.version;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
    private final Handler handler = new Handler();
    /**
     * Set by startLoader and cleared when the loader receiver handles the result for loadFileName.
     */
    boolean loading;
    boolean saving;
    /**
     * Starts as a new AudioCacheMap and is replaced as a whole when a load finishes. It is null
     * only after onDestroy.
     */
    CacheStore cacheMap;
    CacheListener callback;
    /**
     * Name of the file the current map was loaded from. It stays "" until a load succeeds, and
     * onDestroy saves the map back under this name.
     */
    String cacheFileName = "";
    /**
     * Name of the load in flight, or "" when idle. The loader receiver compares incoming results
     * against it, and it is null until onCreate runs.
     */
    String loadFileName;
    String saveFileName;
    /**
     * Load requested by loadCacheFile while the current file is saved first. It is "" when nothing
     * is queued.
     */
    String pendingLoadName = "";
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    public AudioCacheService() {
        this.cacheMap= new AudioCacheMap();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    /**
     * Returning true asks the system to call onRebind when clients bind again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onCreate() {
        // A map that already exists is kept unless it is missing or is the AudioCacheMap.EMPTY
        // instance.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap();
        }
        // Map change callbacks go to ServiceCacheListener until a loaded map replaces this one.
        cacheMap.setCallback(new ServiceCacheListener(this));

        IntentFilter filter;

        // The null checks keep each receiver from being registered twice if onCreate runs with
        // receivers already set.
        if (downloaderReceiver == null) {
            filter = new IntentFilter("com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.calteto.bladi.nouvelle.version.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            filter = new IntentFilter("com.calteto.bladi.nouvelle.version.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.calteto.bladi.nouvelle.version.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.calteto.bladi.nouvelle.version.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                saving = false;
                saveFileName = "";
            }
        }

        if (loaderReceiver == null) {
            filter = new IntentFilter("com.calteto.bladi.nouvelle.version.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.calteto.bladi.nouvelle.version.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.calteto.bladi.nouvelle.version.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadFileName = "";
            }
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // TIRAMISU (API 33) added the export flag to registerReceiver. RECEIVER_NOT_EXPORTED keeps
        // these receivers from getting broadcasts sent by other apps, and earlier versions take no
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before cacheMap is set to null, so no later helper broadcast
        // reaches a receiver that dereferences the map.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            saveFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadFileName = "";
        }
        // saveFileName was reset just above, so only an empty cacheFileName keeps this final save
        // from being sent. For example, a map loaded from "a.dat" is handed to the saver under
        // "a.dat" while cacheMap is still set.
        startSaver(cacheFileName);
        if (cacheMap != null) {
            // Detaching the callback stops the map from calling back into a destroyed service.
            cacheMap.setCallback(null);
        }
        cacheMap = null;
    }


    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // The action selects the request. START, SET_ITEM and any unknown action do nothing.
        // START_NOT_STICKY means the system does not recreate the service to redeliver these
        // intents after killing it.
        final String action = intent.getAction();

        if (action.equals("com.calteto.bladi.nouvelle.version.AudioCache.action.START")) {
            // nothing to do on start
        } else if (action.equals("com.calteto.bladi.nouvelle.version.AudioCache.action.SAVE_CACHE")) {
            String fileName=intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                // Save and load fall back to the same default file name when FILENAME is missing
                // or empty, so they pair up.
                fileName = "com.calteto.bladi.nouvelle.version_cache.dat";
            }
            startSaver(fileName);
        } else if (action.equals("com.calteto.bladi.nouvelle.version.AudioCache.action.LOAD_CACHE")) {
            String fileName=intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.calteto.bladi.nouvelle.version_cache.dat";
            }
            startLoader(fileName);
        } else if (action.equals("com.calteto.bladi.nouvelle.version.AudioCache.action.SET_ITEM")) {
            // not handled here
        } else if (action.equals("com.calteto.bladi.nouvelle.version.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra(
                    "com.calteto.bladi.nouvelle.version.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra(
                    "com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", false);
            download(uri, overwrite, autoplay);
        } else if (action.equals("com.calteto.bladi.nouvelle.version.AudioCache.action.DELETE")) {
            String localUri = intent.getStringExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI");
            deleteCachedFile(localUri);
        }
        return START_NOT_STICKY;
    }

    /**
     * The CacheStore getters from here on forward to cacheMap. Once onDestroy has cleared it, they
     * answer CacheItem.empty(), NONE, false or "" instead.
     */
    @Override
    public CacheItem getItem(String localUri) {
        return (cacheMap != null ? cacheMap.getItem(localUri) : CacheItem.empty());
    }

    @Override
    public CacheState getStatus(String localUri) {
        return (cacheMap != null ? cacheMap.getStatus(localUri) : CacheState.NONE);
    }

    @Override
    public boolean isCached(String localUri) {
        return (cacheMap != null ? cacheMap.isCached(localUri) : false);
    }

    @Override
    public String getFilePath(String localUri) {
        return (cacheMap != null ? cacheMap.getFilePath(localUri) : "");
    }

    @Override
    public String getFileName(String localUri) {
        return (cacheMap != null ? cacheMap.getFileName(localUri) : "");
    }

    @Override
    public String createFilePath(String localUri) {
        return (cacheMap != null ? cacheMap.createFilePath(localUri) : "");
    }

    @Override
    public String getCacheDirectory() {
        return (cacheMap != null ? cacheMap.getCacheDirectory() : "");
    }

    @Override
    public boolean contains(String localUri) {
        return ( cacheMap != null ? cacheMap.contains(localUri) : false);
    }

    /**
     * Stores the listener on the service itself, not on cacheMap, whose callback stays the
     * listener set in onCreate or by the loader receiver.
     */
    @Override
    public void setCallback(CacheListener callback) {
        this.callback = callback;
    }

    /**
     * The setters from here on forward to cacheMap and are dropped after onDestroy.
     */
    @Override
    public void setProgress(String file, int progress) {
        if (cacheMap != null) {
            cacheMap.setProgress(file, progress);
        }
    }

    @Override
    public void setProgressStatus(String file, int progress, CacheState status) {
        if (cacheMap != null) {
            cacheMap.setProgressStatus(file, progress, status);
        }
    }

    @Override
    public void setStatus(String file, CacheState status) {
        if (cacheMap != null) {
            cacheMap.setStatus(file, status);
        }
    }

    @Override
    public void setCached(String file, boolean isCached) {
        if (cacheMap != null) {
            cacheMap.setCached(file, isCached);
        }
    }

    @Override
    public void setFilePath(String file, String filePath) {
        if (cacheMap != null) {
            cacheMap.setFilePath(file, filePath);
        }
    }

    /**
     * Sends the whole map to AudioCacheSaver and records saveFileName so the saver receiver can
     * match the result. It ignores a null or empty name, a null map, or the name already being
     * saved. Calling it twice with "a.dat" starts one saver until its result clears saveFileName.
     * The cast requires cacheMap to be an AudioCacheMap.
     */
    private void startSaver(String filename) {
        if (filename != null && filename.length() > 0 && cacheMap != null &&
                ! filename.equals(saveFileName)) {
            Intent i = new Intent(this, AudioCacheSaver.class);
            i.putExtra("com.calteto.bladi.nouvelle.version.extra.AUDIO_CACHE", (AudioCacheMap)cacheMap);
            i.putExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME", filename);
            saving = true;
            saveFileName = filename;
            startService(i);
        }
    }

    /**
     * Package-private because the saver receiver calls it to run a queued load. It starts
     * AudioCacheLoader unless the name is null, empty or already loading, or the map is gone. The
     * result comes back through the loader receiver.
     */
    void startLoader(String filename) {
        if (filename != null && filename.length() > 0 && cacheMap != null &&
                ! filename.equals(loadFileName)) {
            Intent i = new Intent(this, AudioCacheLoader.class);
            i.putExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME", filename);
            loading = true;
            loadFileName = filename;
            startService(i);
            // Starting the queued name empties the queue so the saver receiver will not start it a
            // second time.
            if (filename.equals(pendingLoadName)) {
                pendingLoadName = "";
            }
        }
    }

    /**
     * Switching files saves the current one first. The new name waits in pendingLoadName and is
     * loaded when the save ends, whether saved, cancelled or failed. Example: with "a.dat" loaded,
     * loadCacheFile("b.dat") saves "a.dat", then loads "b.dat". A null or empty name is ignored.
     */
    public void loadCacheFile(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            // With no file loaded yet there is nothing to save, so the load starts at once.
            if (cacheFileName == null || cacheFileName.length() == 0) {
                startLoader(fileName);
            } else {
                if (! fileName.equals(cacheFileName)) {
                    pendingLoadName = fileName;
                    startSaver(cacheFileName);
                } else {
                    pendingLoadName = ""; // cancel any pending activity, already loaded
                }
            }
        }
    }


    /**
     * Returns true when the file is already on disk, after an ALREADY_IN_CACHE broadcast is sent
     * at once, or when a FileDownloader run was started. Returns false for a null or empty URL, a
     * null map, or no connection. With overwrite set, the cache check is skipped and the file is
     * fetched again.
     */
    public boolean download(String fromURL, boolean overwrite, boolean autoplay) {
        boolean result = false;
        if (cacheMap != null && fromURL != null && fromURL.length() > 0) {
            if (!overwrite && cacheMap.isCached(fromURL)) {// already cached
                // Is this really the cached file?
                String filePath = cacheMap.getFilePath(fromURL);
                // The map can say cached while the file is gone. In that case the code falls
                // through and downloads the file again.
                File f = new File(filePath);
                if (f.exists()) {
                    cacheMap.setStatus(fromURL, CacheState.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.calteto.bladi.nouvelle.version.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", fromURL);
                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TO_PATH", filePath);
                    intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    return true;
                }
            }
            if (ConnectionState.isAvailable()) { // no file cached yet, or it has to be fetched again
                // QUEUED marks the item until FileDownloaderReceiver sees the downloader's
                // DOWNLOADING broadcast.
                cacheMap.setStatus(fromURL, CacheState.QUEUED);
                File f = new File(cacheMap.getCacheDirectory());
                // The cache directory is created before the downloader writes into it; mkdirs does
                // nothing if the directory already exists.
                f.mkdirs();
                // A fresh path is created and stored in the map first, and TO_PATH is then read
                // back from the map.
                String filePath = cacheMap.createFilePath(fromURL);
                cacheMap.setFilePath(fromURL, filePath);
                Intent i = new Intent(this, FileDownloader.class);
                i.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", fromURL);
                i.putExtra("com.calteto.bladi.nouvelle.version.extra.TO_PATH", cacheMap.getFilePath(fromURL));
                i.putExtra("com.calteto.bladi.nouvelle.version.extra.ACCEPT_HEADER", "audio/*");
                i.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", autoplay);
                // The caller's overwrite flag only decides whether the cache check above is
                // skipped. The downloader is always sent false.
                i.putExtra("com.calteto.bladi.nouvelle.version.extra.OVERWRITE", false);
                ArrayList<String> invalidMimes = new ArrayList<String>();
                invalidMimes.add("text/html");
                i.putStringArrayListExtra( "com.calteto.bladi.nouvelle.version.extra.UNACCEPTABLE_MIME_TYPES",
                        invalidMimes);
                startService(i);
                result = true;
            }
        }
        return result;
    }


    /**
     * Sends CANCEL to FileDownloader only when the item's status is DOWNLOADING, so a QUEUED,
     * finished or unknown item is left alone. The downloader's CANCELLED broadcast then sets the
     * status through FileDownloaderReceiver.
     */
    public void cancelDownload(String fromURL) {
        if (cacheMap != null && fromURL != null && fromURL.length() > 0) {
            CacheState status = cacheMap.getStatus(fromURL);
            if ( status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
                Intent intent = new Intent("com.calteto.bladi.nouvelle.version.FileDownloader.action.CANCEL", null,
                        getApplicationContext(),
                        FileDownloader.class);
                intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", fromURL);
                startService(intent);
            }
            // that's it, the downloader will notify us when it's done...
        }
    }

    /**
     * Acts only when the URL is cached and a connection is available, and then returns true even
     * if the stored path is empty. An existing file is deleted by FileDeleteTask, which reports to
     * DeleteCompletionListener. A missing file just marks the item uncached and READY.
     */
    public boolean deleteCachedFile(String fromURL) {
        boolean result = false;
        if (cacheMap != null && fromURL != null && fromURL.length() > 0 &&
                ConnectionState.isAvailable() && cacheMap.isCached(fromURL)) { // allow removal only when file is cached
            String filePath = cacheMap.getFilePath(fromURL);
            if (filePath != null && filePath.length() > 0) {
                File f = new File(filePath);
                if (f.exists()) {
                    DeleteCompletionListener listener = new DeleteCompletionListener(this, fromURL, filePath);
                    FileDeleteTask task = new FileDeleteTask(listener);
                    task.execute(filePath);
                } else {
                    cacheMap.setCached(fromURL, false);
                    cacheMap.setStatus(fromURL, CacheState.READY);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * The broadcast helpers from here on send AudioCache.broadcast intents with the DEFAULT
     * category. The receivers call them after updating cacheMap, so listeners see the new state.
     */
    void broadcastDownloading(String localUri, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.calteto.bladi.nouvelle.version.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", localUri);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TO_PATH", filePath);
        sendBroadcast(intent);
    }

    void broadcastDownloaded(String localUri, String filePath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.calteto.bladi.nouvelle.version.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", localUri);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TO_PATH", filePath);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    /**
     * The three error helpers share the ERROR action and differ only in extras. Here FILE is ""
     * because no file is known.
     */
    void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.calteto.bladi.nouvelle.version.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FILE", "");
        sendBroadcast(intent);
    }

    void broadcastErrorMessage(String localUri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.calteto.bladi.nouvelle.version.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FILE", localUri);
        sendBroadcast(intent);
    }

    void broadcastErrorFile(String localUri) {
        Intent intent = new Intent();
        intent.setAction("com.calteto.bladi.nouvelle.version.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FILE", localUri);
        sendBroadcast(intent);
    }

    void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.calteto.bladi.nouvelle.version.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.calteto.bladi.nouvelle.version.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.calteto.bladi.nouvelle.version.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * The status goes out as the enum constant's name, such as "DOWNLOADING", which
     * CacheState.valueOf can turn back into the constant.
     */
    void broadcastStatusChange(String localUri, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.calteto.bladi.nouvelle.version.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.STATUS", status.name());
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FILE", localUri);
        sendBroadcast(intent);
    }

    void broadcastDeleted(String fromURL, String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.calteto.bladi.nouvelle.version.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.FROM_URI", fromURL);
        intent.putExtra("com.calteto.bladi.nouvelle.version.extra.TO_PATH", filePath);
        sendBroadcast(intent);
    }

}
