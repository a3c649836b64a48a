/*
 * Picks a three-piece collage theme by id: the id indexes the area-ratio table and chooses the one
 * equal split or the two line cuts that layout makes. Ids 0 to 7 are valid; initJigsawAreaRatio
 * throws on any other id, while layout logs it and returns.
 */
package com.huawei.photos.feature.collages.layout;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.feature.collages.Line;

public class ThreeStraightLayout extends NumberStraightLayout {
    /**
     * One ratio per theme id; getThemeCount returns this length, so a new theme needs both an
     * entry here and a case in layout.
     */
    private static final float[] JIGSAW_AREA_RATIOS = {0.75f, 0.75f, 0.75f, 1f, 1f, 4f / 3, 4f / 3, 4f / 3,};
    private static final String TAG = LogTags.getAppTag("ThreeStraightLayout");

    public ThreeStraightLayout(int themeId) {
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
            case 0:
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
                return;
            // Themes 1 and 2 differ only in where the first horizontal line sits, 0.75 against 5/8
            // (0.625), and both use area ratio 0.75.
            case 1:
                addLine(0, Line.Direction.HORIZONTAL, 0.75f);
                addLine(1, Line.Direction.VERTICAL, 0.5f);
                return;
            case 2:
                addLine(0, Line.Direction.HORIZONTAL, 5 / 8f);
                addLine(1, Line.Direction.VERTICAL, 0.5f);
                return;
            case 3:
                addLine(0, Line.Direction.VERTICAL, 0.5f);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                return;
            case 4:
                addLine(0, Line.Direction.HORIZONTAL, 0.5f);
                addLine(1, Line.Direction.VERTICAL, 0.5f);
                return;
            case 5:
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                return;
            // Themes 6 and 7 mirror themes 1 and 2 with the first line vertical, at 0.75 and 5/8,
            // and both use ratio 4/3.
            case 6:
                addLine(0, Line.Direction.VERTICAL, 0.75f);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                return;
            case 7:
                addLine(0, Line.Direction.VERTICAL, 5 / 8f);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                return;
            default:
                GalleryLog.d(TAG, "The themeId: " + this.mThemeId + ", is invalid");
                return;
        }
    }
}
