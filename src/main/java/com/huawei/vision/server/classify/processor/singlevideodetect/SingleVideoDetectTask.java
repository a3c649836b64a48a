/*
 * Holds one video-detection request: a file path with an optional hash, duration and process
 * listener. Equality and hash code use only the path, so two requests for the same non-empty path
 * count as the same task, whatever their other fields.
 */
package com.huawei.vision.server.classify.processor.singlevideodetect;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.vision.server.IProcessListener;

public class SingleVideoDetectTask {
    private static final String TAG = LogTags.getAppTag("SingleVideoDetectInfo");
    private String mFilePath;
    private String mHash;
    private long mDuration;
    private IProcessListener mIprocessListener;

    /**
     * Leaves hash null, duration 0 and listener null. Because equals and hashCode read only the
     * path, a task built here matches a fully built task with the same path.
     */
    public SingleVideoDetectTask(String filePath) {
        mFilePath = filePath;
    }

    public SingleVideoDetectTask(String filePath, String hash, long duration, IProcessListener listener) {
        mFilePath = filePath;
        mHash = hash;
        mDuration = duration;
        mIprocessListener = listener;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            GalleryLog.d(TAG, "equals obj is null.");
            return false;
        }
        if (!(obj instanceof SingleVideoDetectTask)) {
            GalleryLog.d(TAG, "obj ont instance of SingleVideoDetectInfo");
            return false;
        }
        SingleVideoDetectTask other = (SingleVideoDetectTask) obj;
        boolean pathEqual = isEqualsOfTwoString(mFilePath, other.getFilePath());
        if (pathEqual) {
            GalleryLog.d(TAG, "same filePath, return true.");
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = mFilePath.hashCode();
        return 17 * PRIME + result;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getHash() {
        return mHash;
    }

    public long getDuration() {
        return mDuration;
    }

    public IProcessListener getProcessListener() {
        return mIprocessListener;
    }

    private boolean isEqualsOfTwoString(String one, String another) {
        return !TextUtils.isEmpty(one) && one.equals(another);
    }
}
