package com.valsalor.videoplayer;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * The videos of one folder, read and deleted through MediaScanner's row reading.
 */
public class VideoRepository {

    private final MediaScanner scanner;

    public VideoRepository(Context context) {
        scanner = new MediaScanner(context);
    }

    public List<VideoItem> getFolderVideos(String folderPath) {
        return scanner.getFolderVideos(folderPath);
    }

    /**
     * Deletes the files and media-store rows of the given video ids; an empty list does nothing.
     */
    public void deleteVideos(List<Long> ids) {
        // An empty IN () is invalid SQL, so nothing is queried.
        if (ids.isEmpty()) return;
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = ids.get(i) + "";
        }
        // One placeholder per id; for example, three ids give _ID IN (?,?,?). Ids absent from the
        // store delete nothing.
        scanner.delete(scanner.query(MediaStore.Video.Media._ID + " IN ("
                + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")", args));
    }
}
