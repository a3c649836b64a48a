/*
 * Holds a map from Integer keys to lists of VideoTimeTracks together with a list of group ids. The
 * getters return the same references the constructor stored, so changes made through them are seen
 * by every holder.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.VideoTimeTracks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * class VideoProcessJoinData.
 * you can get joinedtracks and groupids use below function.
 */

public class VideoProcessJoinData {
    private Map<Integer, List<VideoTimeTracks>> mJoinedTracks;

    private ArrayList<Integer> mGroupIds;

    public VideoProcessJoinData(Map<Integer, List<VideoTimeTracks>> joinedTracks, ArrayList<Integer> groupIds) {
        mJoinedTracks = joinedTracks;
        mGroupIds = groupIds;
    }

    public Map<Integer, List<VideoTimeTracks>> getJoinedTracks() {
        return mJoinedTracks;
    }

    public ArrayList<Integer> getGroupIds() {
        return mGroupIds;
    }

    private static final String TAG = LogTags.getAppTag(VideoProcessJoinData.class.getSimpleName());
}
