/*
 * Persists one brightness float in the private "videoplayer" preferences file; getBrightness and
 * setBrightness both go through getPrefs, so they always use the same file and key.
 */
package com.valsalor.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;

public class BrightnessPrefs {
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("videoplayer", Context.MODE_PRIVATE);
    }

    public static float getBrightness(Context context) {
        // Yields 101 until a value has first been saved under the key.
        return getPrefs(context).getFloat("brightness11", 101f);
    }

    public static void setBrightness(Context context, float brightness) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putFloat("brightness11", brightness);
        editor.apply();
    }
}
