/*
 * Reads the media player type for this session from the default shared preferences. The class has
 * no instances, only this static lookup.
 */
package com.calteto.bladi.nouvelle.version;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player settings kept in the default shared preferences.
 */
final class PodcastPreferences {

    private PodcastPreferences() {
    }

    /**
     * The type of media player for this session, kept under "player_type"; a stream by default.
     */
    static PlayerType getPlayerType(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("player_type", PlayerType.STREAM.name());
        // The stored text must exactly match the name of a PlayerType constant, because valueOf
        // matches case-sensitively and throws IllegalArgumentException for any other name.
        return PlayerType.valueOf(name);
    }
}
