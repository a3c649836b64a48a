/*
 * Stand-in for the HiAI vision kit's MultiDetectConfiguration
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the tasks one multi
 * detection runs on an image.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the detections to run together.
 */
public class MultiDetectConfiguration {
    private List<String> taskList = new ArrayList<>();

    public List<String> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<String> taskList) {
        this.taskList = taskList;
    }
}
