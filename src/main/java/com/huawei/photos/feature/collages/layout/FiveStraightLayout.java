/*
 * Holds the seven layout themes for five-image collages. The theme id indexes the ratio table in
 * initJigsawAreaRatio and selects a branch of layout. Branches 0 to 5 add a first line on index 0
 * and then split further, and theme 6 is a single spiral cut.
 */
package com.huawei.photos.feature.collages.layout;

import com.huawei.photos.feature.collages.Line;

/**
 * 五图布局
 */
public class FiveStraightLayout extends NumberStraightLayout {

    /**
     * Package-private and read only by theme 6 in this class. Its first and third values sum to 1
     * (0.3846 + 0.6154), as do its second and fourth.
     */
    static final float[] SPIRAL_BORDER_RATIO = {0.3846f, 0.6667f, 0.6154f, 0.3333f};

    /**
     * Seven entries for themes 0 to 6. The last, 12.0f / 13, is about 0.923f.
     */
    private static final float[] JIGSAW_AREA_RATIOS = {
            0.75f, 0.75f, 1f, 1f, 1.3333334f, 1.3333334f, 12.0f / 13
    };

    /**
     * @param themeId 布局的风格
     */
    public FiveStraightLayout(int themeId) {
        super(themeId);
    }

    @Override
    public int getThemeCount() {
        return JIGSAW_AREA_RATIOS.length;
    }

    @Override
    public void initJigsawAreaRatio() {
        // mThemeId must be within 0..6, or the index throws ArrayIndexOutOfBoundsException.
        mCollagesAreaRatio = JIGSAW_AREA_RATIOS[mThemeId];
    }

    @Override
    public void layout() {
        switch (mThemeId) {
            case 0:
            // Themes 0 and 4 share these cuts and differ only in their ratio entry, 0.75f against
            // 1.3333334f.
            case 4:
                addLine(0, Line.Direction.VERTICAL, 2f / 3f);
                addLine(0, Line.Direction.HORIZONTAL, 0.5f);
                cutAreaEqualPart(1, 3, Line.Direction.HORIZONTAL);
                break;
            case 1:
                addLine(0, Line.Direction.HORIZONTAL, 0.5f);
                addLine(0, Line.Direction.VERTICAL, 0.5f);
                cutAreaEqualPart(2, 3, Line.Direction.VERTICAL);
                break;
            case 2:
                addLine(0, Line.Direction.VERTICAL, 3f / 4f);
                addLine(0, Line.Direction.HORIZONTAL, 0.50f);
                cutAreaEqualPart(1, 3, Line.Direction.HORIZONTAL);
                break;
            case 3:
                // Themes 3 and 5 run the same three calls and differ only in this first ratio, 3/4
                // against 2/3.
                addLine(0, Line.Direction.HORIZONTAL, 3f / 4f);
                addLine(0, Line.Direction.VERTICAL, 0.5f);
                cutAreaEqualPart(2, 3, Line.Direction.VERTICAL);
                break;
            case 5:
                addLine(0, Line.Direction.HORIZONTAL, 2f / 3);
                addLine(0, Line.Direction.VERTICAL, 0.5f);
                cutAreaEqualPart(2, 3, Line.Direction.VERTICAL);
                break;
            case 6:
                cutSpiral(0, SPIRAL_BORDER_RATIO);
                break;
            // An unmatched id leaves the area without any cuts.
            default:
        }
    }
}
