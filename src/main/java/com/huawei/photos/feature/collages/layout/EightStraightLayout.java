/*
 * Holds the thirteen layout themes for eight-image collages. The theme id stored by the superclass
 * picks one entry of the ratio table in initJigsawAreaRatio and one switch branch in layout. Ids 0
 * to 5 are built in layout from straight lines and equal cuts. Ids 6 to 12 go to artLayout, where
 * each branch begins with cutSpiral on index 0. Most spiral arrays are references to
 * SevenStraightLayout's package-level arrays rather than copies.
 */
package com.huawei.photos.feature.collages.layout;

import com.huawei.photos.feature.collages.Line;

/**
 * 八图布局
 */
public class EightStraightLayout extends NumberStraightLayout {

    /**
     * One entry per theme, indexed by theme id, so its length of 13 is the theme count. The mixed
     * expressions are float arithmetic: 4 * 1f / 3 evaluates to 4f / 3 = 1.3333334f, the same
     * value as the literal before it, and 4 * 1f / 7 is about 0.5714f.
     */
    private static final float[] JIGSAW_AREA_RATIOS = {
            0.75f, 0.75f, 1f, 1f, 1.3333334f, 4 * 1f / 3, 4 * 1f / 7, 4 * 1f / 7, 2 * 1f / 3, 4 * 1f / 5,
            4 * 1f / 5, 2 * 1f / 3, 4 * 1f / 7
    };

    /**
     * Each alias below points at the same array object as its source. Themes 6, 7, 11 and 12 read
     * SevenStraightLayout.SPIRAL_BORDER_RATIO_11, themes 9 and 10 read SPIRAL_BORDER_RATIO_7, and
     * theme 8 reads SPIRAL_BORDER_RATIO_5. Changing an element of any of them changes every layout
     * that uses it.
     */
    private static final float[] SPIRAL_BORDER_RATIO_6 = SevenStraightLayout.SPIRAL_BORDER_RATIO_11;
    private static final float[] SPIRAL_BORDER_RATIO_7 = SPIRAL_BORDER_RATIO_6;
    private static final float[] SPIRAL_BORDER_RATIO_8 = SevenStraightLayout.SPIRAL_BORDER_RATIO_5;
    private static final float[] SPIRAL_BORDER_RATIO_9 = SevenStraightLayout.SPIRAL_BORDER_RATIO_7;
    private static final float[] SPIRAL_BORDER_RATIO_10 = SPIRAL_BORDER_RATIO_9;
    private static final float[] SPIRAL_BORDER_RATIO_11 = SPIRAL_BORDER_RATIO_7;
    private static final float[] SPIRAL_BORDER_RATIO_12 = SPIRAL_BORDER_RATIO_11;

    /**
     * @param themeId 布局的风格
     */
    public EightStraightLayout(int themeId) {
        super(themeId);
    }

    @Override
    public int getThemeCount() {
        // Valid theme ids are therefore 0 to 12.
        return JIGSAW_AREA_RATIOS.length;
    }

    @Override
    public void initJigsawAreaRatio() {
        // mThemeId must lie in 0..12, or the array access throws ArrayIndexOutOfBoundsException.
        mCollagesAreaRatio = JIGSAW_AREA_RATIOS[mThemeId];
    }

    @Override
    public void layout() {
        switch (mThemeId) {
            case 0:
                // This overload takes two ints after the index, unlike the Direction overload used
                // by the other themes.
                cutAreaEqualPart(0, 3, 1);
                break;
            case 1:
                // The later cuts target indices 0, 3 and 5, which depend on the two lines added
                // first, so the order of calls in this case must be kept.
                addLine(0, Line.Direction.HORIZONTAL, 0.3125f);
                addLine(1, Line.Direction.HORIZONTAL, 0.5455f);
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                cutAreaEqualPart(3, 2, Line.Direction.VERTICAL);
                cutAreaEqualPart(5, 3, Line.Direction.VERTICAL);
                break;
            case 2:
            // Themes 2 and 4 make the same cut and differ only in their ratio entry, 1f against
            // 1.3333334f.
            case 4:
                cutAreaEqualPart(0, 1, 3);
                break;
            case 3: {
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
                cutAreaEqualPart(2, 3, Line.Direction.VERTICAL);
                cutAreaEqualPart(1, 2, Line.Direction.VERTICAL);
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                break;
            }
            case 5:
                addLine(0, Line.Direction.VERTICAL, 0.25f);
                addLine(1, Line.Direction.VERTICAL, 0.6666667f);
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
                cutAreaEqualPart(1, 2, Line.Direction.HORIZONTAL);
                cutAreaEqualPart(2, 3, Line.Direction.HORIZONTAL);
                break;
            default:
                // Any id outside 0..5, including a negative one, reaches artLayout.
                artLayout(mThemeId);
        }
    }

    private void artLayout(int feedIndex) {
        switch (feedIndex) {
            case 6:
                // Cases 6 and 8 add lines on the same indices 1, 3 and 6. Case 6 uses the ratios
                // 0.5, 0.375 and 0.6 with the 0.4286/0.5714 spiral array, and case 8 uses 0.5
                // three times with the 0.3333/0.5 array.
                cutSpiral(0, SPIRAL_BORDER_RATIO_6);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                addLine(3, Line.Direction.HORIZONTAL, 0.375f);
                addLine(6, Line.Direction.HORIZONTAL, 0.6f);
                break;
            case 7:
                cutSpiral(0, SPIRAL_BORDER_RATIO_7);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                cutAreaEqualPart(3, 3, Line.Direction.HORIZONTAL);
                break;
            case 8:
                cutSpiral(0, SPIRAL_BORDER_RATIO_8);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                addLine(3, Line.Direction.HORIZONTAL, 0.5f);
                addLine(6, Line.Direction.HORIZONTAL, 0.5f);
                break;
            case 9:
                cutSpiral(0, SPIRAL_BORDER_RATIO_9);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                cutAreaEqualPart(3, 3, Line.Direction.HORIZONTAL);
                break;
            case 10:
                cutSpiral(0, SPIRAL_BORDER_RATIO_10);
                addLine(1, Line.Direction.HORIZONTAL, 1f / 3);
                cutAreaEqualPart(3, 3, Line.Direction.HORIZONTAL);
                break;
            case 11:
                // 0.50f and 0.5f are the same float, and case 12 shares this spiral array, so
                // cases 11 and 12 differ only in the first ratio, 1/3 against 0.5.
                cutSpiral(0, SPIRAL_BORDER_RATIO_11);
                addLine(1, Line.Direction.HORIZONTAL, 1f / 3);
                addLine(3, Line.Direction.HORIZONTAL, 0.5f);
                addLine(6, Line.Direction.HORIZONTAL, 0.50f);
                break;
            case 12:
                cutSpiral(0, SPIRAL_BORDER_RATIO_12);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                addLine(3, Line.Direction.HORIZONTAL, 0.5f);
                addLine(6, Line.Direction.HORIZONTAL, 0.5f);
                break;
            // An id with no case here adds no cuts at all.
            default:
                break;
        }
    }
}
