/*
 * Holds the twelve layout themes for seven-image collages. The theme id indexes the ratio table
 * and selects a branch of layout. Ids 0 to 4 combine straight lines with equal cuts, and ids 5 to
 * 11 go to artLayout, where each branch begins with cutSpiral on index 0 followed by two
 * horizontal lines. Three of its spiral arrays are package-level and are read directly by
 * EightStraightLayout and NineStraightLayout.
 */
package com.huawei.photos.feature.collages.layout;

import com.huawei.photos.feature.collages.Line;

/**
 * 七图布局
 */
public class SevenStraightLayout extends NumberStraightLayout {

    /**
     * Changing any of these three arrays also changes the eight- and nine-image layouts that
     * reference them. In each array the first and third values sum to 1, for example 0.4 + 0.6,
     * and so do the second and fourth.
     */
    static final float[] SPIRAL_BORDER_RATIO_5 = {0.3333f, 0.6667f, 0.5f, 0.3333f};
    static final float[] SPIRAL_BORDER_RATIO_7 = {0.4f, 0.6667f, 0.6f, 0.3333f};
    static final float[] SPIRAL_BORDER_RATIO_11 = {0.4286f, 0.6667f, 0.5714f, 0.3333f};
    /**
     * Twelve entries for themes 0 to 11. Here 2 * 1f / 3 is about 0.6667f and 6 * 1f / 7 is about
     * 0.8571f.
     */
    private static final float[] JIGSAW_AREA_RATIOS = {
            0.75f, 0.75f, 1f, 4 * 1f / 3, 4 * 1f / 3, 2 * 1f / 3, 2 * 1f / 3, 0.8f, 6 * 1f / 7, 0.8f, 0.6f,
            4 * 1f / 7
    };
    /**
     * These are aliases of existing arrays, not copies. Themes 7, 9 and 10 all read the same
     * SPIRAL_BORDER_RATIO_7 object.
     */
    private static final float[] SPIRAL_BORDER_RATIO_6 = SPIRAL_BORDER_RATIO_5;
    private static final float[] SPIRAL_BORDER_RATIO_8 = SixStraightLayout.SPIRAL_BORDER_RATIO_10;
    private static final float[] SPIRAL_BORDER_RATIO_9 = SPIRAL_BORDER_RATIO_7;
    private static final float[] SPIRAL_BORDER_RATIO_10 = SPIRAL_BORDER_RATIO_9;

    /**
     * @param themeId 布局的风格
     */
    public SevenStraightLayout(int themeId) {
        super(themeId);
    }

    @Override
    public int getThemeCount() {
        return JIGSAW_AREA_RATIOS.length;
    }

    @Override
    public void initJigsawAreaRatio() {
        // mThemeId must be within 0..11, or the index throws ArrayIndexOutOfBoundsException.
        mCollagesAreaRatio = JIGSAW_AREA_RATIOS[mThemeId];
    }

    @Override
    public void layout() {
        switch (mThemeId) {
            case 0:
                addLine(0, Line.Direction.VERTICAL, 2f / 3f);
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
                cutAreaEqualPart(1, 4, Line.Direction.HORIZONTAL);
                break;
            case 1:
                // Two horizontal lines are added on index 0, at 0.75 and then 1/3. The later equal
                // cuts on indices 2 and 0 depend on this order.
                addLine(0, Line.Direction.HORIZONTAL, 0.75f);
                addLine(0, Line.Direction.HORIZONTAL, 1f / 3);
                cutAreaEqualPart(2, 3, Line.Direction.VERTICAL);
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                break;
            case 2:
                addLine(0, Line.Direction.HORIZONTAL, 0.5f);
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                cutAreaEqualPart(3, 4, Line.Direction.VERTICAL);
                break;
            case 3:
                addLine(0, Line.Direction.HORIZONTAL, 2f / 3f);
                cutAreaEqualPart(0, 3, Line.Direction.VERTICAL);
                cutAreaEqualPart(3, 4, Line.Direction.VERTICAL);
                break;
            case 4:
                addLine(0, Line.Direction.VERTICAL, 0.75f);
                // This mirrors theme 1 with vertical lines first and horizontal equal cuts after.
                addLine(0, Line.Direction.VERTICAL, 1f / 3);
                cutAreaEqualPart(0, 3, Line.Direction.HORIZONTAL);
                cutAreaEqualPart(2, 3, Line.Direction.HORIZONTAL);
                break;
            default:
                // Ids outside 0..4 are handled by artLayout.
                artLayout(mThemeId);
        }
    }

    private void artLayout(int feedIndex) {
        switch (feedIndex) {
            case 5:
                cutSpiral(0, SPIRAL_BORDER_RATIO_5);
                addLine(1, Line.Direction.HORIZONTAL, 2f / 3f);
                addLine(2, Line.Direction.HORIZONTAL, 0.5f);
                break;
            case 6:
                cutSpiral(0, SPIRAL_BORDER_RATIO_6);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                addLine(3, Line.Direction.HORIZONTAL, 0.5f);
                break;
            case 7:
                cutSpiral(0, SPIRAL_BORDER_RATIO_7);
                // Cases 7 and 9 use the same spiral array and the same second ratio, 2/3. They
                // differ only in the first ratio, 1/3 against 0.50.
                addLine(1, Line.Direction.HORIZONTAL, 1f / 3);
                addLine(3, Line.Direction.HORIZONTAL, 2f / 3);
                break;
            case 8:
                cutSpiral(0, SPIRAL_BORDER_RATIO_8);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                addLine(3, Line.Direction.HORIZONTAL, 2f / 3);
                break;
            case 9:
                cutSpiral(0, SPIRAL_BORDER_RATIO_9);
                addLine(1, Line.Direction.HORIZONTAL, 0.50f);
                addLine(3, Line.Direction.HORIZONTAL, 2f / 3);
                break;
            case 10:
                cutSpiral(0, SPIRAL_BORDER_RATIO_10);
                // Cases 10 and 11 add identical lines, 0.50 on indices 1 and 3. Only their spiral
                // arrays differ, 0.4/0.6 against 0.4286/0.5714.
                addLine(1, Line.Direction.HORIZONTAL, 0.50f);
                addLine(3, Line.Direction.HORIZONTAL, 0.50f);
                break;
            case 11:
                cutSpiral(0, SPIRAL_BORDER_RATIO_11);
                addLine(1, Line.Direction.HORIZONTAL, 0.50f);
                addLine(3, Line.Direction.HORIZONTAL, 0.50f);
                break;
            // An id above 11 or below 5 gets no art cuts here.
            default:
        }
    }
}
