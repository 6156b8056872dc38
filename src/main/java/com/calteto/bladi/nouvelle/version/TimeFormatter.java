/*
 * Static helper that turns a millisecond count into a minutes:seconds label.
 */
package com.calteto.bladi.nouvelle.version;

/**
 * Formats playback positions for the time view.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Milliseconds as minutes and seconds, e.g. 83000 as "1:23". A negative position, as -1 for
     * "unknown", shows as "0:00".
     */
    static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int rest = seconds % 60;
        // Minutes are never folded into hours: 3605000 ms gives 3605 s, which shows as "60:05".
        return (seconds / 60) + (rest < 10 ? ":0" : ":") + rest;
    }
}
