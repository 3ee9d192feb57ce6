package com.valsalor.videoplayer;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class MediaUtils {

    /**
     * Asks the platform media scanner to index the file; the scan runs in the background and its
     * result is not waited for.
     */
    public static void scanFile(Context context, File file) {
        // A single path, no MIME type and no completion callback.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
