package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;

/**
 * The VideoSemantic class is used to include intermediate video analysis results obtained from video labels.
 *
 */
public class VideoSemantic {
    private static final String TAG = "VideoSemantic";

    /**
     * Time interval between two intermediate result reports.
     */
    @SerializedName("interval")
    private int interval = 0;

    /**
     * Time stamp to be reported.
     */
    @SerializedName("timeStamp")
    private long timeStamp = 0L;

    /**
     * Scene recognition mid results
     */
    @SerializedName("midResult")
    private char[] midResult;

    /**
     * Scene recognition scores
     */
    @SerializedName("midScore")
    private char[] midScore;

    /**
     * Visual feature intermediate results.
     */
    @SerializedName("featureMap")
    private short[] featureMap;

    /**
     * Identify labels of each frame.
     * call method as getVideoLabels and setVideoLabels in this class.
     */
    @SerializedName("videoLabels")
    private ArrayList<VideoLabel> videoLabels = new ArrayList<>();

    /**
     * Put the video semantic results into a bundle object.
     */
    public Bundle toBundle() {
        // Uses the same keys as VideoParsing.toBundle for the shared fields, without the face
        // data. VideoAnalysisConfiguration sends this Bundle under "video_semantic".
        Bundle bundle = new Bundle();
        bundle.putInt("interval", interval);
        bundle.putLong("time_stamp", timeStamp);
        // Arrays are stored by reference, and a null array stays null after a round trip.
        bundle.putCharArray("mid_result", midResult);
        bundle.putCharArray("mid_score", midScore);
        bundle.putShortArray("feature_map", featureMap);
        // Labels become a list of Bundles under "video_label", which is the key fromBundle reads.
        if (videoLabels != null) {
            ArrayList<Bundle> videoLabelList = new ArrayList<>(videoLabels.size());
            for (VideoLabel label : videoLabels) {
                videoLabelList.add(label.toBundle());
            }
            bundle.putParcelableArrayList("video_label", videoLabelList);
        }
        return bundle;
    }

    /**
     * Parse video semantic results from bundle object.
     *
     * @param bundle bundle object
     * @return VideoSemantic
     */
    public static VideoSemantic fromBundle(Bundle bundle) {
        // A null bundle returns interval 0, timeStamp 0, null arrays and an empty label list.
        VideoSemantic video = new VideoSemantic();
        if (bundle != null) {
            video.setInterval(bundle.getInt("interval"));
            video.setTimeStamp(bundle.getLong("time_stamp"));
            video.setMidResult(bundle.getCharArray("mid_result"));
            video.setMidScore(bundle.getCharArray("mid_score"));
            video.setFeatureMap(bundle.getShortArray("feature_map"));
            ArrayList<Parcelable> videoLabelList = null;
            try {
                // A malformed list can throw here. It is logged and the labels stay empty.
                videoLabelList = bundle.getParcelableArrayList("video_label");
            } catch (ArrayIndexOutOfBoundsException e) {
                HiAILog.e(TAG, "list is null");
            }
            if (videoLabelList != null) {
                ArrayList<VideoLabel> videoLabelArrayList = new ArrayList<>(videoLabelList.size());
                for (Parcelable label : videoLabelList) {
                    // Elements that are not Bundles are skipped, so the result may be shorter than
                    // the input list.
                    if (label instanceof Bundle) {
                        videoLabelArrayList.add(VideoLabel.fromBundle((Bundle) label));
                    }
                }
                video.setVideoLabels(videoLabelArrayList);
            }
        }
        return video;
    }

    /**
     * Obtain the time interval between two intermediate result information.
     *
     * @return interval the time interval between two intermediate result information
     */
    public int getInterval() {
        return interval;
    }

    /**
     * Set the time interval between two intermediate result information.
     *
     * @param interval the time interval between two intermediate result information
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Obtain the saved character array pointer of scene mid results.
     *
     * @return midResult the saved character array pointer of scene mid results
     */
    public char[] getMidResult() {
        return midResult;
    }

    /**
     * Set the saved character array pointer of scene mid results.
     *
     * @param midResult the saved character array pointer of scene mid results
     */
    public void setMidResult(char[] midResult) {
        this.midResult = midResult;
    }

    /**
     * Get intermediate results scores.
     *
     * @return midScore midResults scores
     */
    public char[] getMidScore() {
        return midScore;
    }

    /**
     * Set intermediate results scores.
     *
     * @param midScore midResults scores.
     */
    public void setMidScore(char[] midScore) {
        this.midScore = midScore;
    }

    /**
     * Obtain intermediate feature map.
     *
     * @return featureMap intermediate feature map
     */
    public short[] getFeatureMap() {
        return featureMap;
    }

    /**
     * Set intermediate feature map.
     *
     * @param featureMap intermediate feature map
     */
    public void setFeatureMap(short[] featureMap) {
        this.featureMap = featureMap;
    }

    /**
     * Set identify labels; a null list is ignored.
     *
     * @param videoLabels video videoLabels
     */
    public void setVideoLabels(ArrayList<VideoLabel> videoLabels) {
        // A null argument keeps the current list. The field starts as an empty list.
        if (videoLabels != null) {
            this.videoLabels = videoLabels;
        }
    }

    /**
     * Obtain identify labels.
     *
     * @return videoLabels video labels
     */
    public ArrayList<VideoLabel> getVideoLabels() {
        return videoLabels;
    }

    /**
     * Obtain the time stamp to be reported.
     *
     * @return timeStamp the time stamp to be reported
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Set the time stamp to be reported.
     *
     * @param timeStamp the time stamp to be reported
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
