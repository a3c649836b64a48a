package com.huawei.vision.server.classify.source;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache query from DB, store the video list in the memory.
 *
 */
public class VideoDbCache {
    // log key
    public static final String TAG = LogTags.getAppTag("VideoDbCache");

    private ArrayList<VideoFile> mVideoFileList;

    /**
     * get video file list.
     *
     * @return return VideoFileList.
     */
    public ArrayList<VideoFile> getVideoFileList() {
        return mVideoFileList;
    }

    /**
     * set video file list.
     *
     * @param videoFileList video file list
     */
    public void setVideoFileList(List<VideoFile> videoFileList) {
        // The old list is emptied in place, so a list obtained earlier from getVideoFileList is
        // emptied too.
        if (mVideoFileList != null && mVideoFileList.size() > 0) {
            mVideoFileList.clear();
        }
        // Stores a copy, so later changes to the argument do not reach the cache. A null argument
        // throws.
        mVideoFileList = new ArrayList<>(videoFileList);
    }

    /**
     * judge this mVideoFileList is null or empty.
     *
     * @return return true if mVideoFileList is not null or empty.
     */
    public boolean hasVideoFileList() {
        return (mVideoFileList != null && mVideoFileList.size() > 0);
    }

    public void clearVideoFileList() {
        if (mVideoFileList != null) {
            mVideoFileList.clear();
        }
    }

}
