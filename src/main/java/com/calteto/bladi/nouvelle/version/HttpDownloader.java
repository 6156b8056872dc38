/*
 * Static HTTP helpers: openConnection starts a GET with timeouts and optional headers,
 * hasUnacceptableContentType tests the response's media type against a set, and downloadToFile
 * streams the body to disk. During the copy, progress goes out through a DownloadCallback, and
 * that callback's volatile cancel flag is the only state shared with other threads. downloadToFile
 * disconnects the connection on every outcome.
 */
package com.calteto.bladi.nouvelle.version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * The HTTP side of FileDownloader: opens the connection, checks the content type and copies the
 * body to a file.
 */
final class HttpDownloader {
    private HttpDownloader() {
    }

    /**
     * Opens a GET request for url, sending the Accept and User-Agent headers when given.
     */
    static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent,
            int connectTimeout, int readTimeout) throws IOException {
        // Opening a URL connection does not connect yet. Timeouts and headers must be set before
        // connect(), and the order below keeps that.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are in milliseconds, and 0 means wait without limit.
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        connection.connect();
        return connection;
    }

    /**
     * True when the response's content type, without its parameters, is one of mimeTypes.
     */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<?> mimeTypes) {
        // A header such as "Text/HTML; charset=UTF-8" becomes "text/html" after the cut at the
        // semicolon, the trim and lower-casing in Locale.US. A missing header never matches.
        String type = connection.getContentType();
        if (type == null) {
            return false;
        }
        int end = type.indexOf(';');
        if (end >= 0) {
            type = type.substring(0, end);
        }
        // A match needs mimeTypes to hold lower-case entries without parameters.
        return mimeTypes.contains(type.trim().toLowerCase(Locale.US));
    }

    /**
     * Copies the response body to the file, reporting the bytes so far after each block, until
     * the body ends or the callback is cancelled. A cancelled or failed transfer deletes the file
     * it began. Returns true when the whole body was written.
     */
    static boolean downloadToFile(HttpURLConnection connection, File to, DownloadCallback callback)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        boolean complete = false;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(to);
            // getContentLength returns -1 when the length is unknown or too large for an int, and
            // that -1 is passed on as the total.
            long total = connection.getContentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            int count;
            // The cancel flag is checked before each read, so a cancel takes effect after at most
            // one more 8 KB block. A read that is blocking still waits until data arrives or the
            // read timeout expires.
            while (!callback.cancelled && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                callback.onProgress(done, total);
            }
            // A cancel that lands between the last read and this check still counts as incomplete,
            // even if the whole body had arrived.
            complete = !callback.cancelled;
        } finally {
            if (out != null) {
                out.close();
                // The partial file is deleted only after its stream is closed. When getInputStream
                // throws, out is still null and no file was created.
                if (!complete) {
                    to.delete();
                }
            }
            if (in != null) {
                in.close();
            }
            // The connection is disconnected even when an exception is thrown, and the exception
            // still reaches the caller.
            connection.disconnect();
        }
        return complete;
    }
}
