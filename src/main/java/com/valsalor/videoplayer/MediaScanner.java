package com.valsalor.videoplayer;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the videos of the device's media store.
 */
public class MediaScanner {

    /**
     * Every query and delete here goes through the external-volume video table.
     */
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    private final Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    /**
     * Every video of the store, ordered by title.
     */
    public List<VideoItem> getVideos() {
        return query(null, null);
    }

    /**
     * One VideoFolder per parent directory of the given videos, in the order first met. A folder is
     * marked new while it holds a video whose seen flag is not set.
     */
    public List<VideoFolder> getFolders(List<VideoItem> videos) {
        Map<String, VideoFolder> folders = new LinkedHashMap<>();
        for (VideoItem video : videos) {
            // A row without a path has no folder, so it is left out of every count.
            if (video.getPath() == null) continue;
            File parent = new File(video.getPath()).getParentFile();
            // Keyed by the parent's full path, so two folders with the same name in different
            // places stay apart.
            VideoFolder folder = folders.get(parent.getPath());
            if (folder == null) {
                folder = new VideoFolder();
                folder.setName(parent.getName());
                folder.setPath(parent.getPath());
                folders.put(parent.getPath(), folder);
            }
            folder.addSize(video.getSizeInBytes());
            folder.incrementVideoCount();
            // The seen flag is keyed by the id as a string, the same key PlaybackPrefs.setPlayed
            // writes.
            if (!PrefUtils.getBoolean(context, video.getVideoId() + "")) {
                folder.setHasNewVideos(true);
            }
        }
        // The LinkedHashMap keeps folders in the order their first video appears in the input
        // list.
        return new ArrayList<>(folders.values());
    }

    /**
     * Deletes the videos directly inside each folder, files and media-store rows.
     */
    public void removeFolders(List<String> folderPaths) {
        for (String folderPath : folderPaths) {
            // Only videos directly inside the folder are deleted; videos in its subfolders stay.
            delete(getFolderVideos(folderPath));
        }
    }

    /**
     * The videos directly inside folderPath; LIKE only narrows the rows, the parent check decides.
     */
    List<VideoItem> getFolderVideos(String folderPath) {
        List<VideoItem> videos = query(MediaStore.Video.Media.DATA + " LIKE ?",
                new String[]{folderPath + "/%"});
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked.
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (!folderPath.equals(new File(videos.get(i).getPath()).getParent())) {
                videos.remove(i);
            }
        }
        return videos;
    }

    /**
     * Deletes each video's file and its media-store row.
     */
    void delete(List<VideoItem> videos) {
        for (VideoItem video : videos) {
            // The store row below is deleted whether or not a file was there.
            if (video.getPath() != null) new File(video.getPath()).delete();
            context.getContentResolver().delete(ContentUris.withAppendedId(VIDEOS, video.getVideoId()), null, null);
        }
    }

    /**
     * Reads the rows matching selection (values in args) into VideoItems; the field names are
     * the texts that VideoListAdapter and VideoListFragment's details dialog show, plus the
     * size in bytes. No rows, or no store, gives an empty list.
     */
    List<VideoItem> query(String selection, String[] args) {
        List<VideoItem> videos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(VIDEOS, null, selection, args,
                MediaStore.Video.Media.TITLE);
        // A null cursor gives the empty list.
        if (cursor == null) return videos;
        while (cursor.moveToNext()) {
            VideoItem video = new VideoItem();
            video.setTitle(string(cursor, MediaStore.Video.Media.TITLE));
            video.setDisplayName(string(cursor, MediaStore.Video.Media.DISPLAY_NAME));
            video.setPath(string(cursor, MediaStore.Video.Media.DATA));
            // DATE_ADDED is in seconds and formatDate is given milliseconds. For example, 90 s
            // becomes 90000 ms.
            video.setDateAdded(FormatUtils.formatDate(number(cursor, MediaStore.Video.Media.DATE_ADDED) * 1000));
            video.setMimeType(string(cursor, MediaStore.Video.Media.MIME_TYPE));
            video.setResolution(string(cursor, MediaStore.Video.Media.RESOLUTION));
            // Passed as text; the store keeps the duration in milliseconds.
            video.setDuration(FormatUtils.formatDuration(string(cursor, MediaStore.Video.Media.DURATION)));
            video.setSize(FormatUtils.formatFileSize(number(cursor, MediaStore.Video.Media.SIZE), false));
            video.setSizeInBytes(number(cursor, MediaStore.Video.Media.SIZE));
            video.setVideoId(number(cursor, MediaStore.Video.Media._ID));
            videos.add(video);
        }
        cursor.close();
        return videos;
    }

    private static String string(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws when the column is absent, instead of reading at index -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static long number(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
