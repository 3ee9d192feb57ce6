package com.valsalor.videoplayer;

import java.io.Serializable;

/**
 * Serializable so a list can be passed through an Intent bundle as "video_list".
 */
public class VideoItem implements Serializable {

    private String path;
    private String artist;
    private String album;
    private String mimeType;
    private String resolution;
    private String folder;
    private long duration;
    private String dateAdded;
    private String title;
    /**
     * Keys the played flag and saved position in PlaybackPrefs, turned into a string.
     */
    private long videoId;

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getResolution() {
        return resolution;
    }

    public String getFolder() {
        return folder;
    }

    public long getDuration() {
        return duration;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getTitle() {
        return title;
    }

    public long getVideoId(){
        return videoId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }
}
