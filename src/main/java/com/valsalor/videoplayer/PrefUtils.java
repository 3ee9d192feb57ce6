package com.valsalor.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "seen" flag of each video, keyed by its id as a string; false when never set.
 */
public class PrefUtils {

    static SharedPreferences getPrefs(Context context) {
        // PreferenceStore.reset clears this whole file.
        return context.getSharedPreferences("seen_videos", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, boolean value, String key) {
        // The value comes before the key, the reverse of getBoolean's order.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
