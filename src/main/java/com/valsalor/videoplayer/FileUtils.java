package com.valsalor.videoplayer;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtils {

    /**
     * The file Uri that MediaPlayer.setDataSource(context, uri) opens.
     */
    public static Uri getUri(Context context, File file) {
        // A file-scheme Uri of the file's absolute path, not a content Uri.
        return Uri.fromFile(file);
    }
}
