package com.huawei.gallery.view.app.singlephoto.video;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What the video track needs of the video shown in the browser: where playing starts (ms), the
 * file's size, play uri and path, its duration (s) and the bitmap of its first frame. The setters
 * return this, so a description is built in one chain.
 */
public class VideoInfo {
    private long mStartTime;

    private long mSize;

    private Uri mUri;

    private Bitmap mFirstFrame;

    private String mPath;

    private int mDuration;

    public VideoInfo() {
    }

    /**
     * A copy of the other description; the first-frame bitmap is shared, not copied.
     */
    public VideoInfo(VideoInfo other) {
        mStartTime = other.mStartTime;
        mSize = other.mSize;
        mUri = other.mUri;
        mFirstFrame = other.mFirstFrame;
        mPath = other.mPath;
        mDuration = other.mDuration;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public VideoInfo setStartTime(long startTime) {
        mStartTime = startTime;
        return this;
    }

    public long getSize() {
        return mSize;
    }

    public VideoInfo setSize(long size) {
        mSize = size;
        return this;
    }

    public Uri getUri() {
        return mUri;
    }

    public VideoInfo setUri(Uri uri) {
        mUri = uri;
        return this;
    }

    public Bitmap getFirstFrame() {
        return mFirstFrame;
    }

    public VideoInfo setFirstFrame(Bitmap firstFrame) {
        mFirstFrame = firstFrame;
        return this;
    }

    public String getPath() {
        return mPath;
    }

    public VideoInfo setPath(String path) {
        mPath = path;
        return this;
    }

    public int getDuration() {
        return mDuration;
    }

    public VideoInfo setDuration(int duration) {
        mDuration = duration;
        return this;
    }
}
