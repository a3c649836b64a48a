/*
 * Stand-in for the HiAI vision kit's BodySkeletons
 * (com.huawei.hiai.vision.visionkit.image.detector, the maker's SDK): the skeleton points of one
 * body found by pose estimation.
 */

package com.huawei.hiai.vision.visionkit.image.detector;

import android.graphics.Point;

import java.util.List;

/**
 * The points of one body's skeleton.
 */
public class BodySkeletons {
    private List<Point> position;

    public List<Point> getPosition() {
        return position;
    }

    public void setPosition(List<Point> position) {
        this.position = position;
    }
}
