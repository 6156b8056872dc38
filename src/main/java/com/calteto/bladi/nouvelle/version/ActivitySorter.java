package com.calteto.bladi.nouvelle.version;

/** Callback receiving a pair of lists. */
public interface ActivitySorter {
    /**
     * Both lists arrive in one call, radios first, then tvs.
     */
    void onListsReady(java.util.List radios, java.util.List tvs);
}
