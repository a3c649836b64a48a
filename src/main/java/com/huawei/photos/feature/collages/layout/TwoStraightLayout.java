/*
 * Picks a two-piece collage theme by id, where each theme is one straight line cut on area 0 plus
 * an area ratio from the table; ids 0 to 5 are valid, and layout logs any other id.
 */
package com.huawei.photos.feature.collages.layout;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.feature.collages.Line;

public class TwoStraightLayout extends NumberStraightLayout {
    private static final float[] JIGSAW_AREA_RATIOS = {0.75f, 0.75f, 1f, 1f, 4f / 3, 4f / 3,};
    private static final String TAG = LogTags.getAppTag("TwoStraightLayout");

    public TwoStraightLayout(int themeId) {
        super(themeId);
    }

    @Override
    public int getThemeCount() {
        return JIGSAW_AREA_RATIOS.length;
    }

    @Override
    public void initJigsawAreaRatio() {
        this.mCollagesAreaRatio = JIGSAW_AREA_RATIOS[this.mThemeId];
    }

    @Override
    public void layout() {
        switch (this.mThemeId) {
            // Themes 0 and 2 share the centred horizontal cut but use ratios 0.75 and 1.
            case 0:
            case 2:
                addLine(0, Line.Direction.HORIZONTAL, 0.5f);
                return;
            case 1:
                addLine(0, Line.Direction.HORIZONTAL, 5 / 8f);
                return;
            // Themes 3 and 4 share the centred vertical cut, with ratios 1 and 4/3.
            case 3:
            case 4:
                addLine(0, Line.Direction.VERTICAL, 0.5f);
                return;
            case 5:
                addLine(0, Line.Direction.VERTICAL, 5 / 8f);
                return;
            default:
                GalleryLog.d(TAG, "The themeId: " + this.mThemeId + ", is invalid");
                return;
        }
    }
}
