package com.huawei.vision.server.classify.sink.dataoutput;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 *
 * Video type output
 *
 */
public class VideoTypeOutput {

    /**
     * LOGTAG
     */
    private static final String TAG = LogTags.getAppTag(VideoTypeOutput.class.getSimpleName());
    /**
     * Stays 0 until setVideoType is called.
     */
    private int mVideoType;
    private String mFilePath;
    /**
     * The hash is written to the debug log every time it is set.
     */
    private String mHash;

    /**
     * get hash
     *
     * @return String
     */
    public String getHash() {
        return mHash;
    }

    /**
     * set hash
     *
     * @param hash hash
     * @return VideoTypeOutput object
     */
    public VideoTypeOutput setHash(String hash) {
        GalleryLog.debug(TAG, "setHash value:" + hash);
        mHash = hash;
        return this;
    }

    /**
     * get file path
     *
     * @return String
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * set file path
     *
     * @param filePath filePath
     * @return VideoTypeOutput object
     */
    public VideoTypeOutput setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    /**
     * get video type
     *
     * @return int
     */
    public int getVideoType() {
        return mVideoType;
    }

    /**
     * set video type
     *
     * @param videoType videoType
     * @return VideoTypeOutput object
     */
    public VideoTypeOutput setVideoType(int videoType) {
        GalleryLog.debug(TAG, "setVideoType : " + videoType);
        mVideoType = videoType;
        return this;
    }

}
