/*
 * Stand-in for the HiAI vision kit's FaceLandmark (com.huawei.hiai.vision.visionkit.face, the maker's SDK):
 * one landmark of a face (an eye, the nose, ...).
 */

package com.huawei.hiai.vision.visionkit.face;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * A landmark of a face: its type and position in whole and in fractional pixels.
 */
public class FaceLandmark {
    private Integer type;

    private Point position;

    private PointF positionF;

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
        if (position != null) {
            this.positionF = new PointF(position.x, position.y);
        }
    }

    public PointF getPositionF() {
        if (positionF == null && position != null) {
            positionF = new PointF(position.x, position.y);
        }
        return positionF;
    }
}
