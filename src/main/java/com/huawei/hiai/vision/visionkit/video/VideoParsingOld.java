package com.huawei.hiai.vision.visionkit.video;

import java.util.ArrayList;

/**
 *
 * This class is used to manage configurable items when calling the service and get the results.
 */
public class VideoParsingOld {
    //video src abs path in HiAI Image.
    private String videoInput;
    //request video analyse type
    private ArrayList<Integer> detectTypeList;
    //video analyse type
    private int videoParsingType;
    //video request continue type
    private boolean videoContinueType;
    //video request decrease type
    private boolean videoDecreaseType;
    //if support video stop
    private int stopType;
    //video parsing result.
    private VideoParsing videoAnalyze;
    /**
     * Separate from videoDecrease and videoDecreaseType; each of the three flags has its own
     * getter and setter.
     */
    private boolean isDecrease;
    //video decrease call back
    private boolean videoDecrease;

    /**
     * Returns only this flag, not the one set by setVideoDecrease.
     */
    public boolean isDecrease() {
        return isDecrease;
    }

    public void setDecrease(boolean decrease) {
        isDecrease = decrease;
    }

    /**
     * Null until setVideoAnalyze is called; this class never creates a VideoParsing itself.
     */
    public VideoParsing getVideoAnalyze() {
        return videoAnalyze;
    }

    public void setVideoAnalyze(VideoParsing videoAnalyze) {
        this.videoAnalyze = videoAnalyze;
    }


    /**
     * Check whether the request is continue call type
     *
     * @return true if the request is continue call type
     */
    public boolean isVideoContinueType() {
        return videoContinueType;
    }

    /**
     * Set whether the request is continue call type
     */
    public void setVideoContinueType(boolean videoContinueType) {
        this.videoContinueType = videoContinueType;
    }

    /**
     * Get video src abs path in HiAI Image.
     *
     * @return video src abs path in HiAI image
     */
    public String getVideoInput() {
        return videoInput;
    }

    /**
     * Set video src abs path in HiAI Image.
     */
    public void setVideoInput(String videoInput) {
        this.videoInput = videoInput;
    }

    /**
     * Get video analyse type.
     *
     * @return video analyse type
     */
    public int getVideoParsingType() {
        return videoParsingType;
    }

    /**
     * Set the video analyse type.
     */
    public void setVideoParsingType(int videoParsingType) {
        this.videoParsingType = videoParsingType;
    }

    /**
     * Get video request analyse type.
     *
     * @return video request analyse type
     */
    public ArrayList<Integer> getDetectTypeList() {
        return detectTypeList;
    }

    /**
     * Set video request analyse type.
     */
    public void setDetectTypeList(ArrayList<Integer> detectTypeList) {
        // Stores the caller's list, not a copy. The field starts as null.
        this.detectTypeList = detectTypeList;
    }

    /**
     * Get the stop type
     *
     * @return the stop type
     */
    public int getStopType() {
        return stopType;
    }

    /**
     * Set the stop type
     */
    public void setStopType(int stopType) {
        this.stopType = stopType;
    }

    /**
     * Returns the flag set by setVideoDecrease, which is separate from isDecrease and
     * isVideoDecreaseType.
     */
    public boolean isVideoDecrease() {
        return videoDecrease;
    }

    /**
     * video decrease callback
     */
    public void setVideoDecrease(boolean videoDecrease) {
        this.videoDecrease = videoDecrease;
    }

    /**
     * check if the required decrease type is supported
     *
     * @return if the required decrease type is supported
     */
    public boolean isVideoDecreaseType() {
        return videoDecreaseType;
    }

    /**
     * set if the decrease type is supported
     */
    public void setVideoDecreaseType(boolean videoDecreaseType) {
        this.videoDecreaseType = videoDecreaseType;
    }
}
