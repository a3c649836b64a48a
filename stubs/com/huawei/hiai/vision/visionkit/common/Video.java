/*
 * Stand-in for the HiAI vision kit's Video (com.huawei.hiai.vision.visionkit.common, the maker's
 * SDK): the path of a video handed to a detector.
 */

package com.huawei.hiai.vision.visionkit.common;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.huawei.hiai.vision.visionkit.video.VideoUtils;

/**
 * A video for a detector, named by its file path.
 */
public class Video {
    private String mPath;

    private boolean mIsDecrease;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /** The source the video is read from: its path. */
    public String getVideoSource() {
        return mPath;
    }

    /** Whether the detection of this video runs on a reduced frame rate. */
    public boolean isDecrease() {
        return mIsDecrease;
    }

    public void setDecrease(boolean isDecrease) {
        mIsDecrease = isDecrease;
    }

    /**
     * 210 when the video can be read and its duration (ms) lies within [minLength, maxLength], 200
     * otherwise.
     */
    public int checkVideoValid(Context context, int maxLength, int minLength) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            java.io.FileDescriptor fd = VideoUtils.getFileDescriptor(mPath, context);
            if (fd == null) {
                return 200;
            }
            retriever.setDataSource(fd);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long length = duration == null ? -1 : Long.parseLong(duration);
            return length >= minLength && length <= maxLength ? 210 : 200;
        } catch (RuntimeException e) {
            return 200;
        } finally {
            VideoUtils.close();
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                // nothing to do: the retriever is dropped anyway
            }
        }
    }
}
