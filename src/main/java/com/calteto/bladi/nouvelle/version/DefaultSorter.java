/*
 * Implements ActivitySorter by scoring each resolve entry from a history of choices, then sorting
 * the entries. sort first maps package names to entries and resets every weight to zero. It then
 * walks the history from the newest record back, adding each matching record's weight times a
 * decaying factor. Finally it sorts the list by the entries' natural ordering, so the result
 * depends on the weights it has just written.
 */
package com.calteto.bladi.nouvelle.version;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranks resolve entries by package, adding recent activity weights into each entry's weight, then
 * sorts the list by its natural order.
 */
final class DefaultSorter implements ActivitySorter {
    
    /**
     * Package name to entry. It is kept across calls but cleared at the start of each sort, so it
     * never carries entries from one list into the next.
     */
    private final Map scores;
    final ActivityChooserModel owner;
    
    private DefaultSorter(ActivityChooserModel owner) {
        this.owner = owner;
        this.scores = new HashMap();
    }
    
    /**
     * The byte parameter is ignored; it only gives package code a constructor that delegates to
     * the private one.
     */
    DefaultSorter(ActivityChooserModel owner, byte unused) {
        this(owner);
    }
    
    @Override
    public final void sort(List weighted, List history) {
        Map scores = this.scores;
        // The map is rebuilt on every call. With duplicate package names the last entry wins, and
        // all weights start at 0.
        scores.clear();
        int index = 0;
        
        String key;
        for(int size = weighted.size(); index < size; ++index) {
            ActivityResolveInfo info = (ActivityResolveInfo) weighted.get(index);
            info.weight = 0.0F;
            key = info.resolveInfo.activityInfo.packageName;
            scores.put(key, info);
        }
        
        // Later entries count more; each earlier one is damped by a further 0.95
        float factor = 1.0F;
        
        // Walking from the end gives the last history record the full factor 1, and each earlier
        // match gets less.
        for(int i = history.size() - 1; i >= 0; --i) {
            HistoricalRecord entry = (HistoricalRecord) history.get(i);
            key = entry.activity.getPackageName();
            ActivityResolveInfo info = (ActivityResolveInfo) scores.get(key);
            if(info != null) {
                info.weight += entry.weight * factor;
                // The factor decays only on matches. Three matching weights of 1 give 1 + 0.95 +
                // 0.9025 = 2.8525. Packages that never match keep 0.
                factor *= 0.95F;
            }
        }
        
        // The weights are changed in place before this call, so the order reflects the scores set
        // above.
        Collections.sort(weighted);
    }
}
