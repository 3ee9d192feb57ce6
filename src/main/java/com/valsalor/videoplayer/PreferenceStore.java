package com.valsalor.videoplayer;

import android.content.Context;

/**
 * Clears everything the app stores: brightness, seen flags, positions and the resume default.
 */
public class PreferenceStore {

    private static final PreferenceStore INSTANCE = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    public void reset(Context context) {
        // commit, not apply, so the clears are on disk before reset returns.
        BrightnessPrefs.getPrefs(context).edit().clear().commit();
        PrefUtils.getPrefs(context).edit().clear().commit();
        PlaybackPrefs.getPrefs(context).edit().clear().commit();
    }
}
