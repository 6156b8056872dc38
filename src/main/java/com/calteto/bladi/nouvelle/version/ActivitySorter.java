package com.calteto.bladi.nouvelle.version;

/** Sorts the activities of an ActivityChooserModel by the history of choices. */
public interface ActivitySorter {
    /**
     * Both lists arrive in one call, the activities first, then the history.
     */
    void sort(java.util.List activities, java.util.List history);
}
