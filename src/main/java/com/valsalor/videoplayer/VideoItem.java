/*
 * Serializable record of one video's metadata, so a list of them can travel in the player's intent
 * bundle. It has only plain getters and setters, with no checks or derived fields.
 */
package com.valsalor.videoplayer;

import java.io.Serializable;

public class VideoItem implements Serializable {

    /**
     * The player turns this into a File and a Uri; a null or empty path makes it finish on open.
     */
    private String path;
    private String dateAdded;
    /**
     * Kept as text; nothing here parses it.
     */
    private String duration;
    private String mimeType;
    private String displayName;
    private String resolution;
    private long sizeInBytes;
    /**
     * Text form of the size, set separately from sizeInBytes; nothing keeps the two in step.
     */
    private String size;
    private String title;
    /**
     * Converted to a string, it keys the player's saved positions and played flags.
     */
    private long videoId;

    public String getPath() {
        return path;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getDuration() {
        return duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getResolution() {
        return resolution;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public String getSize() {
        return size;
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

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSizeInBytes(long sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }
}
