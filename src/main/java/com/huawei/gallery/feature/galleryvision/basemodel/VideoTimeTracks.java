/*
 * Takes a snapshot of a vision-kit VideoTrack: id, type, inner tracks, and start and end frame
 * numbers and timestamps, all read once in the constructor. For a null track an error is logged
 * and every numeric field keeps -1 while the inner track list stays null. Callers can therefore
 * test for -1 to detect an empty snapshot.
 */
package com.huawei.gallery.feature.galleryvision.basemodel;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.hiai.vision.visionkit.video.VideoTrack;

import java.util.List;

public class VideoTimeTracks {
    private static final String TAG = LogTags.getAppTag(VideoTimeTracks.class.getSimpleName());

    private static final int DEFAULT_VALUE = -1;

    private int mTrackId = DEFAULT_VALUE;

    private int mTrackType = DEFAULT_VALUE;

    private List<VideoTrack> mInnerTracks;

    private int mStartFrameNumber = DEFAULT_VALUE;

    /**
     * DEFAULT_VALUE is widened to long here, so an unset timestamp reads as -1L.
     */
    private long mStartFrameTimestamp = DEFAULT_VALUE;

    private int mEndFrameNumber = DEFAULT_VALUE;

    private long mEndFrameTimestamp = DEFAULT_VALUE;

    public VideoTimeTracks(VideoTrack track) {
        if (track == null) {
            GalleryLog.error(TAG, "track IS NULL \uff01");
            return;
        }
        mTrackId = track.getTrackId();
        mTrackType = track.getTrackType();
        mInnerTracks = track.getInnerTracks();
        mStartFrameNumber = track.getStartFrameNumber();
        mStartFrameTimestamp = track.getStartFrameTimestamp();
        mEndFrameNumber = track.getEndFrameNumber();
        mEndFrameTimestamp = track.getEndFrameTimestamp();
    }

    public int getTrackId() {
        return mTrackId;
    }

    public int getTrackType() {
        return mTrackType;
    }

    /**
     * Null when the constructor received a null track.
     */
    public List<VideoTrack> getInnerTracks() {
        return mInnerTracks;
    }

    public int getStartFrameNumber() {
        return mStartFrameNumber;
    }

    public long getStartFrameTimestamp() {
        return mStartFrameTimestamp;
    }

    public int getEndFrameNumber() {
        return mEndFrameNumber;
    }

    public long getEndFrameTimestamp() {
        return mEndFrameTimestamp;
    }
}
