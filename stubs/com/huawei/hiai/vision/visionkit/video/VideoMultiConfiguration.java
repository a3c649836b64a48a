/*
 * Stand-in for the HiAI vision kit's VideoMultiConfiguration
 * (com.huawei.hiai.vision.visionkit.video, the maker's SDK): the tasks one video multi detection
 * runs.
 */

package com.huawei.hiai.vision.visionkit.video;

import java.util.ArrayList;

/**
 * The detections to run over a video, the kinds of human tracks wanted and the mode.
 */
public class VideoMultiConfiguration {
    private ArrayList<String> taskList = new ArrayList<>();

    private ArrayList<Integer> humanTrackTypes = new ArrayList<>();

    private int mode;

    public ArrayList<String> getTaskList() {
        return taskList;
    }

    public void setTaskList(ArrayList<String> taskList) {
        this.taskList = taskList;
    }

    public void setHumanTrackTypes(ArrayList<Integer> humanTrackTypes) {
        this.humanTrackTypes = humanTrackTypes;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
