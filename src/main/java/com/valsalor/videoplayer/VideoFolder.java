/*
 * Holds one folder's name, path, accumulated byte size, video count and a new-videos flag. Size
 * and count start at zero and grow only through addSize and incrementVideoCount, and equality
 * looks at the name alone.
 */
package com.valsalor.videoplayer;

public class VideoFolder {
    private String name;
    private String path;
    /**
     * Boxed, so it must stay non-null; FolderAdapter unboxes it in an if when binding.
     */
    private Boolean hasNewVideos = false;
    private long totalSize;

    private long videoCount;

    public VideoFolder() {
        name = null;
        totalSize = 0;
        videoCount = 0;
    }

    public String getName() {
        return name;
    }

    public Boolean hasNewVideos() {
        return hasNewVideos;
    }

    public String getPath() {
        return path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getVideoCount() {
        return videoCount;
    }

    /**
     * Two folders are equal when their names match, with two null names also counting as equal;
     * path, size and the new flag are ignored.
     */
    @Override
    public boolean equals(Object other) {
        // A subclass instance with the same name also counts as equal, since isAssignableFrom
        // accepts subclasses.
        return (other != null && VideoFolder.class.isAssignableFrom(other.getClass()) && (
                (name != null) ? name.equals(((VideoFolder) other).name) : (((VideoFolder) other).name == null)));
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHasNewVideos(Boolean hasNewVideos) {
        this.hasNewVideos = hasNewVideos;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Sizes accumulate, e.g. addSize(300) then addSize(500) leaves 800.
     */
    public void addSize(long size) {
        this.totalSize += size;
    }

    public void incrementVideoCount() {
        this.videoCount += 1;
    }
}
