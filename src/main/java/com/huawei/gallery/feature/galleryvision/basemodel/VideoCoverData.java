/*
 * Holds a video cover: file path, bitmap, face rectangle and timestamp. All are set once in the
 * constructor and only read afterwards through the getters.
 */
package com.huawei.gallery.feature.galleryvision.basemodel;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.android.gallery3d.util.LogTags;

public class VideoCoverData {

    private static final String TAG = LogTags.getAppTag(VideoCoverData.class.getSimpleName());

    private String mFilePath;
    /**
     * Marked transient, so field-based serialization skips the bitmap. It is package-visible
     * rather than private.
     */
    transient Bitmap mBitmap;

    private Rect mFaceRect;
    private long mTimeStamps;

    public VideoCoverData(String filePath, Bitmap bitmap, Rect faceRect, long time) {
        mFilePath = filePath;
        mBitmap = bitmap;
        mFaceRect = faceRect;
        mTimeStamps = time;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public Rect getVideoFaces() {
        return mFaceRect;
    }

    public long getTimeStamps() {
        return mTimeStamps;
    }
}
