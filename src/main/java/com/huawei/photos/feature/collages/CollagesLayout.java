package com.huawei.photos.feature.collages;

import android.graphics.Rect;

import java.util.List;

/**
 * Collages layout.
 */
public interface CollagesLayout {
    /**
     * the theme count of this layout.
     *
     * @return the count.
     **/
    int getThemeCount();

    Area getArea(int themeId);

    List<StraightArea> getAreas();

    /**
     * layout areas of the theme.
     **/
    void layout();

    void setOuterBounds(Rect rect);

    void setPadding(int padding);

    /**
     * sort areas by ratio.
     **/
    void sortAreasByRatio();

    float getAreaRatio();
}
