/*
 * Video file record that adds a duration, filled in milliseconds by VideoLabelSource. The
 * no-argument constructor leaves every field null or zero.
 */
package com.huawei.vision.server.common;

public class VideoFileInfo extends FileInfo {
    protected long mDuration;

    public VideoFileInfo(String path, String hash, long duration) {
        this.mPath = path;
        this.mHash = hash;
        this.mDuration = duration;
    }

    public VideoFileInfo() {
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }
}
