/*
 * Holds a video's hash and file path. They are filled either from a VideoFile or through the
 * separate setters, and isDataValid is checked before the pair is used.
 */
package com.huawei.gallery.feature.galleryvision.basemodel;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoFile;

public class PortraiAssociationData {

    private static final String TAG = LogTags.getAppTag(PortraiAssociationData.class.getSimpleName());

    private String mHash;

    private String mVideoFilePath;

    /**
     * A null videoFile only logs and returns, so both fields keep whatever values they already had
     * instead of being cleared.
     */
    public void setVideoFileList(VideoFile videoFile) {
        if (videoFile == null) {
            GalleryLog.debug(TAG, "setHashList invalid input parameter.");
            return;
        }
        mHash = videoFile.getHash();
        mVideoFilePath = videoFile.getPath();
    }

    public void setHash(String hash) {
        mHash = hash;
    }

    public void setVideoFilepath(String filePath) {
        mVideoFilePath = filePath;
    }

    public String getHash() {
        return mHash;
    }

    public String getVideoFilePath() {
        return mVideoFilePath;
    }

    /**
     * True only when both hash and path are non-null and non-empty. For example, hash "a" with a
     * null or "" path gives false.
     */
    public boolean isDataValid() {
        boolean res = !(TextUtils.isEmpty(mHash) || TextUtils.isEmpty(mVideoFilePath));
        GalleryLog.debug(TAG, "isDataValid result:" + res);
        return res;
    }
}
