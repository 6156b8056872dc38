/*
 * Implemented by the screens' metadata callbacks. On failure, MetadataTask calls onError before
 * onLoaded.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Receives the result of a MetadataTask: the parsed status of a stream's server, or an error
 * code for the URI that was asked. It may be called on any thread.
 */
interface LoadListener {
    void onLoaded(LoadResult result);

    void onError(String uri, int code);
}
