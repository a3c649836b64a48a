/*
 * Carries one video label result, a category and a sub-category each with a probability, plus a
 * list of VideoLabelContents, and converts it to and from an Android Bundle. toBundle writes fixed
 * keys and turns each VideoLabelContents into a nested Bundle. fromBundle reads the same keys back
 * and rebuilds each nested entry through VideoLabelContents.fromBundle, so a round trip keeps
 * every field. The Gson names on the fields give a separate JSON mapping.
 */
package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.ArrayList;
import java.util.List;

/**
 * The VideoLabel class is used to include VideoLabel obtained from video label detection algorithm.
 *
 */
public class VideoLabel {
    private static final String TAG = "VideoLabel";

    /**
     * Default for category and subCategory in a new instance. fromBundle with a non-null bundle
     * overwrites both through getInt, which yields 0 for an absent key, so a bundle lacking
     * "category" gives category 0, not -1.
     */
    private static final int CATEGORY_UNKNOWN = -1;

    @SerializedName("category")
    private int category = CATEGORY_UNKNOWN;

    @SerializedName("subCategory")
    private int subCategory = CATEGORY_UNKNOWN;

    @SerializedName("probability")
    private float probability = 0.0f;

    @SerializedName("subProbability")
    private float subProbability = 0.0f;

    /**
     * Starts empty, and setVideoLabelContents never stores null, so an instance built through the
     * constructor and setters always has a list to iterate.
     */
    @SerializedName("videoLabelContents")
    private List<VideoLabelContents> videoLabelContents = new ArrayList<>();

    public static VideoLabel fromBundle(Bundle bundle) {
        VideoLabel videoLabel = new VideoLabel();
        if (bundle != null) {
            videoLabel.setCategory(bundle.getInt("category"));
            videoLabel.setProbability(bundle.getFloat("category_probability"));
            videoLabel.setSubCategory(bundle.getInt("sub_category"));
            videoLabel.setSubProbability(bundle.getFloat("sub_category_probability"));
            ArrayList<Parcelable> list = null;
            try {
                // Unparceling the list can throw ArrayIndexOutOfBoundsException. It is caught and
                // logged, list stays null, and the label keeps its empty contents list.
                list = bundle.getParcelableArrayList("video_label_contents");
            } catch (ArrayIndexOutOfBoundsException e) {
                HiAILog.e(TAG, "list is null");
            }
            if (list != null) {
                ArrayList<VideoLabelContents> videoLabelContentsList = new ArrayList<>(list.size());
                for (Parcelable content : list) {
                    // Each element is cast to Bundle, the form toBundle writes for each
                    // VideoLabelContents.
                    videoLabelContentsList.add(VideoLabelContents.fromBundle((Bundle) content));
                }
                videoLabel.setVideoLabelContents(videoLabelContentsList);
            }
        }
        return videoLabel;
    }

    /**
     * Uses the same keys fromBundle reads. The probability field goes under "category_probability"
     * and subProbability under "sub_category_probability".
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putFloat("category_probability", probability);
        bundle.putInt("sub_category", subCategory);
        bundle.putFloat("sub_category_probability", subProbability);
        // A null list leaves the "video_label_contents" key out, and fromBundle then keeps its
        // default empty list.
        if (videoLabelContents != null) {
            ArrayList<Bundle> videoLabelContentsArrayList = new ArrayList<>(videoLabelContents.size());
            for (VideoLabelContents content : videoLabelContents) {
                videoLabelContentsArrayList.add(content.toBundle());
            }
            bundle.putParcelableArrayList("video_label_contents", videoLabelContentsArrayList);
        }
        return bundle;
    }

    /**
     * Set category
     *
     * @param category Category
     */
    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Get category
     *
     * @return category
     */
    public int getCategory() {
        return category;
    }

    /**
     * Set probability.
     *
     * @param probability probability
     */
    public void setProbability(float probability) {
        this.probability = probability;
    }

    /**
     * Obtain probability.
     *
     * @return probability
     */
    public float getProbability() {
        return this.probability;
    }

    /**
     * Set sub Category
     *
     * @param subCategory subCategory
     */
    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * Obtain sub category
     *
     * @return sub category
     */
    public int getSubCategory() {
        return subCategory;
    }

    /**
     * Set sub Category probability.
     *
     * @param subProbability sub category probability
     */
    public void setSubProbability(float subProbability) {
        this.subProbability = subProbability;
    }

    /**
     * Obtain sub category probability.
     *
     * @return sub category probability
     */
    public float getSubProbability() {
        return subProbability;
    }

    /**
     * set video label contents.
     *
     * @param videoLabelContents videoLabelContents
     */
    public void setVideoLabelContents(List<VideoLabelContents> videoLabelContents) {
        // A null argument is ignored and the current list kept, so the field never becomes null
        // through this setter.
        if (videoLabelContents != null) {
            this.videoLabelContents = videoLabelContents;
        }
    }

    /**
     * Obtain video label contents.
     *
     * @return videoLabelContents videoLabelContents
     */
    public List<VideoLabelContents> getVideoLabelContents() {
        // Returns the stored list itself, so changes the caller makes to it show in the next
        // toBundle.
        return videoLabelContents;
    }
}
