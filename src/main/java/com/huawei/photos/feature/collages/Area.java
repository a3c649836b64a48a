package com.huawei.photos.feature.collages;

import android.graphics.Path;
import android.graphics.Rect;

/**
 * One cell of a collage layout: a rectangle bounded by four lines, moved inward by its padding.
 */
public interface Area {
    int left();

    int top();

    int right();

    int bottom();

    float centerX();

    float centerY();

    int width();

    int height();

    boolean contains(int x, int y);

    Line getLeftLine();

    Line getRightLine();

    Line getTopLine();

    Line getBottomLine();

    Path getAreaPath();

    Rect getAreaRect();

    float getRatio();

    void setPadding(int padding);
}
