package com.valsalor.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the player keeps per video id: the played flag (PrefUtils' seen flag, so the lists' new
 * badges follow it) and the saved position, in a file of its own; plus the resume default.
 */
public class PlaybackPrefs {

    static SharedPreferences getPrefs(Context context) {
        // A file of its own: positions use the same id strings as the seen flags, and one file
        // cannot hold a long and a boolean under one key.
        return context.getSharedPreferences("playback", Context.MODE_PRIVATE);
    }

    public static void setPlayed(Context context, boolean played, String id) {
        // Stored in PrefUtils' file, so MediaScanner.getFolders counts the video as seen.
        PrefUtils.putBoolean(context, played, id);
    }

    public static void savePosition(Context context, int position, String id) {
        // apply writes in the background; the value reads back at once from memory.
        getPrefs(context).edit().putLong(id, position).apply();
    }

    /**
     * Milliseconds saved for the id, -1 when none is saved.
     */
    public static long getSavedPosition(Context context, String id) {
        return getPrefs(context).getLong(id, -1);
    }

    public static void setUseByDefault(Context context, boolean useByDefault) {
        getPrefs(context).edit().putBoolean("use_by_default", useByDefault).apply();
    }

    public static boolean isUseByDefault(Context context) {
        // Off until set.
        return getPrefs(context).getBoolean("use_by_default", false);
    }
}
