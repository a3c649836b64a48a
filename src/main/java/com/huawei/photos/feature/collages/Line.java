/*
 * Describes a line by its coordinate extents, a settable border flag and two directions.
 */
package com.huawei.photos.feature.collages;

public interface Line {

    int maxX();

    int minX();

    int maxY();

    int minY();

    boolean isBorder();

    void setBorder(boolean border);

    enum Direction {
        HORIZONTAL, VERTICAL
    }
}
