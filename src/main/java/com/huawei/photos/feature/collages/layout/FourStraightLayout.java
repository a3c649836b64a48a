/*
 * Builds each four-image theme by cutting the single starting area, chosen by mThemeId. Because
 * the base class re-sorts the areas by top and then left after every cut, the second cut in themes
 * 3 and 5 to 7 names its strip by the index that sort gives it. mThemeId also indexes
 * JIGSAW_AREA_RATIOS, so ids outside 0 to 7 fail in initJigsawAreaRatio but are only logged in
 * layout.
 */
package com.huawei.photos.feature.collages.layout;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.feature.collages.Line;

/**
 * Layouts of four images: grids, bands, and one large area beside three small ones.
 */
public class FourStraightLayout extends NumberStraightLayout {
    /**
     * One entry per theme (eight, as the adapter's template list); ids run 0..7.
     */
    private static final float[] JIGSAW_AREA_RATIOS = {0.75f, 0.75f, 1f, 1f, 4f / 3, 4f / 3, 0.75f, 1f};
    private static final String TAG = LogTags.getAppTag("FourStraightLayout");

    public FourStraightLayout(int themeId) {
        super(themeId);
    }

    @Override
    public int getThemeCount() {
        return JIGSAW_AREA_RATIOS.length;
    }

    @Override
    public void initJigsawAreaRatio() {
        mCollagesAreaRatio = JIGSAW_AREA_RATIOS[mThemeId];
    }

    @Override
    public void layout() {
        switch (mThemeId) {
            // Themes 0 and 2 share the two by two grid and differ only in area ratio.
            case 0:
            case 2:
                // One horizontal and one vertical line at the middle give four equal cells.
                cutAreaEqualPart(0, 1, 1);
                break;
            case 1:
                cutAreaEqualPart(0, 4, Line.Direction.HORIZONTAL);
                break;
            case 3:
                // The line at two thirds leaves the tall area on top at index 0, so index 1 is the
                // lower strip, which becomes three columns.
                addLine(0, Line.Direction.HORIZONTAL, 2f / 3);
                cutAreaEqualPart(1, 3, Line.Direction.VERTICAL);
                break;
            case 4:
                cutAreaEqualPart(0, 4, Line.Direction.VERTICAL);
                break;
            case 5:
                // The large area lies on the left at index 0, and the right strip at index 1
                // becomes three rows.
                addLine(0, Line.Direction.VERTICAL, 2f / 3);
                cutAreaEqualPart(1, 3, Line.Direction.HORIZONTAL);
                break;
            case 6:
                // The line at one third puts the thin top strip at index 0, which becomes three
                // columns above the large area.
                addLine(0, Line.Direction.HORIZONTAL, 1f / 3);
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                break;
            case 7:
                addLine(0, Line.Direction.VERTICAL, 1f / 3);
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
                break;
            default:
                GalleryLog.d(TAG, "The themeId: " + mThemeId + ", is invalid");
                break;
        }
    }
}
