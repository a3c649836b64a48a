/*
 * Stand-in for the HiAI vision kit's VideoFaceGroup (com.huawei.hiai.vision.visionkit.video, the
 * maker's SDK): the tracks of one person in a video.
 */

package com.huawei.hiai.vision.visionkit.video;

import java.util.List;

/**
 * A person's group id and tracks.
 */
public class VideoFaceGroup {
    private int groupId;

    private List<VideoTrack> tracks;

    public int getGroupId() {
        return groupId;
    }

    public List<VideoTrack> getTracks() {
        return tracks;
    }
}
