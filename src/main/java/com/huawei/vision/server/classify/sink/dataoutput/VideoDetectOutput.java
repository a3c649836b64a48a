package com.huawei.vision.server.classify.sink.dataoutput;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.video.VideoFaceGroup;
import com.huawei.hiai.vision.visionkit.video.VideoTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Output for video detect data
 */
public class VideoDetectOutput {
    private static final String TAG = LogTags.getAppTag("VideoDetectOutput");

    /**
     * Stays -1 until setGroupList gets a non-null list.
     */
    private int mTracksType = -1;

    /**
     * Map for all tracks from group
     * <groupid,tracks>
     */
    private Map<Integer, List<VideoTrack>> mTracks;

    /**
     * Map for all joined tracks from group
     * <groupid,joinedtracks>
     */
    private Map<Integer, ArrayList<VideoTrack>> mJoinedTracks;

    private String mHash;

    /**
     * List of AestheticsScore for video.
     */
    private List<AestheticsScore> mVideoAestheticScoreList;

    /**
     * Map of VideoSummary
     */
    private Map<Integer, String> mVideoSummary;

    /**
     * Map of VideoSummary duration
     */
    private Map<Integer, Integer> mVideoSummaryDuration;

    /**
     * VideoFaceGroup return from visionkit
     */
    private List<VideoFaceGroup> mGroupList = new ArrayList<>();

    /**
     * List of groups' Id
     */
    private List<Integer> mGroupIds;

    private String mFilePath;

    public String getHash() {
        return mHash;
    }

    /**
     * Set hash value to this output
     *
     * @param hashVal hash value
     */
    public VideoDetectOutput setHash(String hashVal) {
        // Returns this so setters can be chained.
        GalleryLog.debug(TAG, "setHash value:" + hashVal);
        mHash = hashVal;
        return this;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Set filePath to this output
     *
     * @param filePath file path
     */
    public VideoDetectOutput setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    /**
     * Get VideoFaceGroup from output
     *
     * @return group list
     */
    public List<VideoFaceGroup> getGroupList() {
        GalleryLog.debug(TAG, "before getGroupList");
        return mGroupList;
    }

    /**
     * set VideoFaceGroup to output
     *
     * @param groupList VideoFaceGroup return by visionkit
     */
    public VideoDetectOutput setGroupList(List<VideoFaceGroup> groupList) {
        GalleryLog.debug(TAG, "setGroups:" + (groupList == null ? "null" : groupList.size()));
        // The id list is reset on every call, even with null input. A null list returns early, so
        // the tracks maps and track type keep values from any earlier call while the ids are
        // empty.
        mGroupIds = new ArrayList<>();
        if (groupList == null) {
            return this;
        }
        // Must be assigned before the loop, which reads groups through mGroupList.
        mGroupList = groupList;
        mTracksType = Utils.getGroupsTrackType(groupList);
        // Both maps are rebuilt, dropping tracks from any earlier call.
        mTracks = new HashMap<>(groupList.size());
        mJoinedTracks = new HashMap<>(groupList.size());
        int listSize = groupList.size();
        // A repeated group id appears twice in mGroupIds, but the later group's tracks replace the
        // earlier one's in both maps.
        for (int i = 0; i < listSize; i++) {
            int groupId = groupList.get(i).getGroupId();
            mGroupIds.add(groupId);
            mTracks.put(groupId, Utils.extractTracks(mGroupList.get(i).getTracks()));
            // Joined tracks are built from the extracted tracks just stored, so this must follow
            // the put above.
            mJoinedTracks.put(groupId, Utils.joinTracks(mTracks.get(groupId)));
        }
        return this;
    }

    /**
     * get tracks for all groups
     *
     * @return tracks
     */
    public Map<Integer, List<VideoTrack>> getTracks() {
        return mTracks;
    }

    public Map<Integer, ArrayList<VideoTrack>> getJoinedTracks() {
        return mJoinedTracks;
    }

    /**
     * Get AestheticsScore of video.
     *
     * @return videoAesScoreList
     */
    public List<AestheticsScore> getAestheticScroes() {
        return mVideoAestheticScoreList;
    }

    /**
     * Set AestheticsScore to this output
     *
     * @param videoAesScoreList List of score for video.
     */
    public VideoDetectOutput setAestheticScores(List<AestheticsScore> videoAesScoreList) {
        mVideoAestheticScoreList = videoAesScoreList;
        return this;
    }

    /**
     * Get VideoSummary of video.
     *
     * @return summary
     */
    public Map<Integer, String> getVideoSummary() {
        return mVideoSummary;
    }

    /**
     * Set VideoSummary to this output
     *
     * @param summary VideoSummary
     */
    public VideoDetectOutput setVideoSummary(Map<Integer, String> summary) {
        mVideoSummary = summary;
        return this;
    }

    /**
     * Get VideoSummary duration of video.
     *
     * @return summary duration
     */
    public Map<Integer, Integer> getVideoSummaryDuration() {
        return mVideoSummaryDuration;
    }

    /**
     * Set VideoSummary duration to this output
     *
     * @param duration VideoSummary duration
     */
    public VideoDetectOutput setVideoSummaryDuration(Map<Integer, Integer> duration) {
        mVideoSummaryDuration = duration;
        return this;
    }

    /**
     * Check mVideoSummary is valid
     *
     * @return true if mVideoSummary is neither null nor empty
     */
    public boolean isValidVideoSummary() {
        return (mVideoSummary != null && !mVideoSummary.isEmpty());
    }

    /**
     * Null until setGroupList is first called; empty after a call with null.
     */
    public List<Integer> getGroupIds() {
        return mGroupIds;
    }

    public int getTracksType() {
        return mTracksType;
    }
}
