/*
 * Stand-in for the HiAI vision kit's VideoTrack (com.huawei.hiai.vision.visionkit.video, the
 * maker's SDK): a track of one person through a video.
 */

package com.huawei.hiai.vision.visionkit.video;

import java.util.List;

/**
 * A track: its id and type, its first and last frame (number and time in microseconds), the
 * frames with the person's face and the tracks it joins.
 */
public class VideoTrack {
    private int trackId;

    private int trackType;

    private int startFrameNumber;

    private int endFrameNumber;

    private long startFrameTimestamp;

    private long endFrameTimestamp;

    private List<VideoFrame> frames;

    private List<VideoTrack> innerTracks;

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    public int getStartFrameNumber() {
        return startFrameNumber;
    }

    public void setStartFrameNumber(int startFrameNumber) {
        this.startFrameNumber = startFrameNumber;
    }

    public int getEndFrameNumber() {
        return endFrameNumber;
    }

    public void setEndFrameNumber(int endFrameNumber) {
        this.endFrameNumber = endFrameNumber;
    }

    public long getStartFrameTimestamp() {
        return startFrameTimestamp;
    }

    public void setStartFrameTimestamp(long startFrameTimestamp) {
        this.startFrameTimestamp = startFrameTimestamp;
    }

    public long getEndFrameTimestamp() {
        return endFrameTimestamp;
    }

    public void setEndFrameTimestamp(long endFrameTimestamp) {
        this.endFrameTimestamp = endFrameTimestamp;
    }

    public List<VideoFrame> getFrames() {
        return frames;
    }

    public void setFrames(List<VideoFrame> frames) {
        this.frames = frames;
    }

    public List<VideoTrack> getInnerTracks() {
        return innerTracks;
    }
}
