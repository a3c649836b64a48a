/*
 * Holds one label entry of a video label, an id, a type and a probability, plus the
 * VideoTimeInterval spans it covers, and converts it to and from an Android Bundle. VideoLabel
 * nests these as Bundles, and here each VideoTimeInterval is in turn written and read through its
 * own toBundle and fromBundle, so the whole tree travels as Bundles. The Gson names on the fields
 * give a separate JSON mapping.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoLabelContents class is used to include VideoLabel result information which obtained from
 * video label detection algorithm.
 *
 */
public class VideoLabelContents {
    private static final String TAG = "VideoLabelContents";

    /**
     * Default for labelId and labelType in a new instance. fromBundle on a non-null bundle
     * replaces both through getInt, which gives 0 when a key is absent.
     */
    private static final int LABEL_UNKNOWN = -1;

    private static final int VIDEO_LABEL_TYPE_DYNAMIC = 0;

    private static final int VIDEO_LABEL_TYPE_STILL = 1;

    private static final int VIDEO_LABEL_TYPE_HIGHTLIGHT = 2;


    /**
     * labelId
     */
    @SerializedName("labelId")
    private int labelId = LABEL_UNKNOWN;

    /**
     * probability
     */
    @SerializedName("probability")
    private float probability = 0.0f;

    /**
     * labelType
     */
    @SerializedName("labelType")
    private int labelType = LABEL_UNKNOWN;

    /**
     * videoTimeInterval
     */
    @SerializedName("videoTimeIntervals")
    private List<VideoTimeInterval> videoTimeIntervals = new ArrayList<>();

    /**
     * A null bundle returns an instance with all defaults: labelId and labelType -1, probability 0
     * and no intervals.
     */
    public static VideoLabelContents fromBundle(Bundle bundle) {
        VideoLabelContents videoLabelContents = new VideoLabelContents();
        if (bundle != null) {
            videoLabelContents.setLabelId(bundle.getInt("label_id"));
            videoLabelContents.setLabelType(bundle.getInt("label_type"));
            videoLabelContents.setProbability(bundle.getFloat("probability"));
            ArrayList<Parcelable> list = null;
            try {
                // The key is the singular "video_time_interval", matching toBundle. A thrown
                // ArrayIndexOutOfBoundsException is logged and leaves the intervals list empty.
                list = bundle.getParcelableArrayList("video_time_interval");
            } catch (ArrayIndexOutOfBoundsException e) {
                HiAILog.e(TAG, "visionkit VideoLabelContents list is null");
            }
            if (list != null) {
                ArrayList<VideoTimeInterval> videoTimeIntervalList = new ArrayList<>(list.size());
                for (Parcelable content : list) {
                    // Each element is cast to Bundle, the form toBundle writes.
                    videoTimeIntervalList.add(VideoTimeInterval.fromBundle((Bundle) content));
                }
                videoLabelContents.setVideoTimeIntervals(videoTimeIntervalList);
            }
        }
        return videoLabelContents;
    }

    /**
     * Writes the keys fromBundle reads, so a round trip restores labelId, labelType, probability
     * and the intervals.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("label_id", labelId);
        bundle.putInt("label_type", labelType);
        bundle.putFloat("probability", probability);
        // A null list omits the key, and fromBundle then keeps its default empty list.
        if (videoTimeIntervals != null) {
            ArrayList<Bundle> videoTimeIntervalList = new ArrayList<>(videoTimeIntervals.size());
            for (VideoTimeInterval content : videoTimeIntervals) {
                videoTimeIntervalList.add(content.toBundle());
            }
            bundle.putParcelableArrayList("video_time_interval", videoTimeIntervalList);
        }
        return bundle;
    }

    /**
     * Set video label Id.
     *
     * @param labelId videoLabelId
     */
    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    /**
     * Obtain video label id.
     *
     * @return videolabel id
     */
    public int getLabelId() {
        return labelId;
    }

    /**
     * Set probability
     *
     * @param probability probability
     */
    public void setProbability(float probability) {
        this.probability = probability;
    }

    /**
     * Obtain probability
     *
     * @return probability
     */
    public float getProbability() {
        return probability;
    }

    /**
     * Set label type
     *
     * @param labelType labelType
     */
    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    /**
     * Obtain label type
     *
     * @return labelType
     */
    public int getLabelType() {
        return labelType;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show in the next
     * toBundle.
     */
    public List<VideoTimeInterval> getVideoTimeIntervals() {
        return videoTimeIntervals;
    }

    /**
     * set video time interval
     *
     * @param videoTimeIntervals videoTimeIntervals
     */
    public void setVideoTimeIntervals(List<VideoTimeInterval> videoTimeIntervals) {
        // A null argument is ignored and the current list kept.
        if (videoTimeIntervals != null) {
            this.videoTimeIntervals = videoTimeIntervals;
        }
    }
}
