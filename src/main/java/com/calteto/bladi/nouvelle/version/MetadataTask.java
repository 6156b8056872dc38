/*
 * Fetches a stream server's status page in the background and turns it into a LoadResult for a
 * LoadListener. doInBackground builds the status URL from the stream URI, reads the whole body,
 * decodes it as UTF-8 and parses it. It stores the URI and any error code in fields that
 * onPostExecute reads later on the UI thread. onPostExecute reports the error first, if there is
 * one, and always ends with onLoaded.
 */
package com.calteto.bladi.nouvelle.version;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up the status of a live stream's server. For the stream URI http://host:port/... given
 * to execute() it fetches that server's status page http://host:port/7.html, whose body is one
 * line "current,status,peak,max,unique,bitrate,song title" (the song title may hold commas),
 * and hands the parsed LoadResult to the LoadListener.
 * <p>
 * On failure the listener gets onError with the URI it was given and a negative code: -1 when
 * the page cannot be fetched, -3 when it is not a status line. Then it still gets
 * onLoaded(LoadResult.empty()), so the screen shows the item without statistics and closes
 * dialog 3. A cancelled task calls nothing.
 */
final class MetadataTask extends LoadTask<String, LoadResult> {
    private final LoadListener listener;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes writes in the first visible
     * to the second.
     */
    private String uri;
    /**
     * Stays 0 when nothing fails, and becomes -1 or -3 on failure.
     */
    private int errorCode;

    MetadataTask(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected LoadResult doInBackground(String... uris) {
        uri = uris[0];
        String page;
        try {
            URL stream = new URL(uri);
            // Only the scheme, host and port are kept, so a stream on port 8000 with path /live
            // asks for /7.html on port 8000. A URI without a port gives -1, which URL treats as
            // the scheme's default port.
            URL status = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) status.openConnection();
            // The servers give the status page only to a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                // An HTTP error status makes getInputStream throw, and that reaches the catch
                // below as code -1.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded only after it is fully read, so a multi-byte character that
                // spans two reads stays intact.
                page = out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Any IOException ends up here, including a malformed URI, since MalformedURLException
            // is one.
            e.printStackTrace();
            errorCode = -1;
            return null;
        }
        LoadResult result = parse(page);
        if (result == null) {
            errorCode = -3;
        }
        return result;
    }

    /**
     * Parses the body of a status page, or returns null when it is not a status line. Only the
     * first six commas split fields; the rest belongs to the song title.
     */
    private static LoadResult parse(String page) {
        // The tags are found case-insensitively through a lower-cased copy, and the indices are
        // then applied to the original text.
        String lower = page.toLowerCase();
        int start = lower.indexOf("<body>");
        int end = lower.indexOf("</body>");
        // A page that lacks either tag, or has </body> before <body>, is not a status line.
        if (start < 0 || end < start) {
            return null;
        }
        // Example: "12,1,40,100,35,128,Artist - Song, Live" splits into six numbers and the title
        // "Artist - Song, Live". A body with fewer than six commas fails the length check.
        String[] fields = page.substring(start + "<body>".length(), end).split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            // The numbers are trimmed before parsing; the title is not.
            return new LoadResult(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            // Any non-numeric field makes doInBackground record code -3.
            return null;
        }
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        if (result == null) {
            // uri and errorCode come from this task's own run, and the error goes out before the
            // empty result.
            listener.onError(uri, errorCode);
            result = LoadResult.empty();
        }
        listener.onLoaded(result);
    }
}
