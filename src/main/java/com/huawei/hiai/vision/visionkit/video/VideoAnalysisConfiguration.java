package com.huawei.hiai.vision.visionkit.video;

import android.os.Bundle;
import android.util.SparseArray;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to manage configurable items when calling video semantic algorithm.
 *
 */
public class VideoAnalysisConfiguration extends VisionConfiguration {
    /**
     * The builder's list is kept as is, not copied, so later changes to it show up here and in
     * getParam.
     */
    private ArrayList<Integer> detectTypeList;

    private VideoAnalyzeResult videoAnalyzeMidResult;

    /**
     * VideoAnalysisConfiguration construction function
     *
     * @param builder @see VisionConfiguration.Builder encapsulate the necessary params to build this class.
     */
    public VideoAnalysisConfiguration(Builder builder) {
        super(builder);
        this.detectTypeList = builder.detectTypeList;
        this.videoAnalyzeMidResult = builder.videoAnalyzeMidResult;
    }

    /**
     * Obtain the DetectTypeList used by cloud video semantic algorithm
     */
    public List<Integer> getDetectTypeList() {
        return detectTypeList;
    }

    /**
     * Obtain the websocket video semantic information, includeing the dynamic labels, still labels, hightlight labels
     */
    public VideoAnalyzeResult getVideoAnalyzeMidResult() {
        return videoAnalyzeMidResult;
    }

    /**
     * Add the cloud Detect Type and original video semantic results into the param bundle object.
     *
     * @return Bundle, param
     */
    @Override
    public Bundle getParam() {
        Bundle param = super.getParam();
        // Written on every call, even when the list is empty; a null list from setDetectTypeList
        // is stored as null.
        param.putIntegerArrayList("video_analysis_type_list", detectTypeList);
        if (videoAnalyzeMidResult == null) {
            return param;
        }
        // With no mid result, or an empty result map, only the base params and the type list are
        // sent.
        SparseArray<Object> resultMap = videoAnalyzeMidResult.getResultMap();
        if (resultMap != null && resultMap.size() > 0) {
            // Only the entry at key 1 is read, and only when it is a VideoSemantic; any other
            // value there is skipped.
            Object videoSemantic = videoAnalyzeMidResult.getResultMap().get(1);
            //video analysis mid result include videoSemantic
            if (videoSemantic instanceof VideoSemantic) {
                param.putBundle("video_semantic", ((VideoSemantic) videoSemantic).toBundle());
            }
        }
        return param;
    }

    /**
     * The video analysis configurable parameter builder.
     * You can get a VideoAnalysisConfiguration instance by invoking build method.
     */
    public static class Builder extends VisionConfiguration.Builder<Builder> {
        private ArrayList<Integer> detectTypeList;

        private VideoAnalyzeResult videoAnalyzeMidResult;

        /**
         * Constructor
         */
        public Builder() {
            // This builder uses process mode 1; VideoParsingConfiguration.Builder uses 0.
            mProcessMode = 1;
            // Starts empty, so build() without setDetectTypeList still gives a non-null list.
            detectTypeList = new ArrayList<>();
        }

        /**
         * Generate VideoAnalysisConfiguration instance
         *
         * @return VideoAnalysisConfiguration instance
         */
        public VideoAnalysisConfiguration build() {
            return new VideoAnalysisConfiguration(this);
        }

        /**
         * Stores the given list itself, not a copy.
         */
        public Builder setDetectTypeList(ArrayList<Integer> detectTypeList) {
            this.detectTypeList = detectTypeList;
            return self();
        }

        public Builder setVideoAnalyzeMidResult(VideoAnalyzeResult videoAnalyzeMidResult) {
            this.videoAnalyzeMidResult = videoAnalyzeMidResult;
            return self();
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
