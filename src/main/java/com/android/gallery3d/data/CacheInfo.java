package com.android.gallery3d.data;

/**
 * What identifies a cached thumbnail: the item it belongs to, the file it is decoded from with
 * its modification time, the thumbnail type with its target size, and for a video the position
 * (in milliseconds) the frame is taken at, -1 for the default frame.
 */
public class CacheInfo {
    private final MediaItem mItem;
    private final String mFilePath;
    private final long mTimeModified;
    private final int mType;
    private final int mTargetSize;
    private final int mStartTime;

    public CacheInfo(MediaItem item, String filePath, long timeModified, int type, int targetSize) {
        this(item, filePath, timeModified, type, targetSize, -1);
    }

    public CacheInfo(MediaItem item, String filePath, long timeModified, int type, int targetSize,
            int startTime) {
        mItem = item;
        mFilePath = filePath;
        mTimeModified = timeModified;
        mType = type;
        mTargetSize = targetSize;
        mStartTime = startTime;
    }

    public MediaItem getItem() {
        return mItem;
    }

    public Path getPath() {
        return mItem == null ? null : mItem.getPath();
    }

    public String getFilePath() {
        return mFilePath;
    }

    public long getTimeModified() {
        return mTimeModified;
    }

    public int getType() {
        return mType;
    }

    public int getTargetSize() {
        return mTargetSize;
    }

    public int getStartTime() {
        return mStartTime;
    }
}
