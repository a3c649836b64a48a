/*
 * Holds the fifteen layout themes for nine-image collages. The theme id indexes the ratio table
 * and is routed through up to three switches. layout handles ids 0 to 5, artLayout handles 6 to
 * 11, and otherCases handles 12 to 14. Every art theme begins with cutSpiral on index 0 and then
 * adds lines or equal cuts on the resulting indices. The spiral arrays are either defined here or
 * are references shared with SevenStraightLayout.
 */
package com.huawei.photos.feature.collages.layout;

import com.huawei.photos.feature.collages.Line;

/**
 * 九图布局
 */
public class NineStraightLayout extends NumberStraightLayout {

    /**
     * Fifteen entries, one per theme id from 0 to 14, so getThemeCount returns 15. Six consecutive
     * entries equal 4f / 7, about 0.5714f, and 12f / 19 is about 0.6316f.
     */
    private static final float[] JIGSAW_AREA_RATIOS = {
            0.75f, 0.75f, 1f, 1f, 1.3333334f, 1.3333334f, 4 * 1f / 7, 4 * 1f / 7, 4 * 1f / 7, 4 * 1f / 7,
            4 * 1f / 7, 4 * 1f / 7, 4 * 1f / 5, 12f / 19, 3 * 1f / 5
    };

    /**
     * Every array defined locally keeps 0.6667 and 0.3333 as its second and fourth values and
     * varies only the first and third, for example 0.2857 and 0.4286 here.
     */
    private static final float[] SPIRAL_BORDER_RATIO_6 = {0.2857f, 0.6667f, 0.4286f, 0.3333f};
    /**
     * The aliases share array objects rather than copying them. Themes 7 and 10 use the same array
     * as theme 6, themes 8 and 9 use SevenStraightLayout.SPIRAL_BORDER_RATIO_11, and theme 12 uses
     * SevenStraightLayout.SPIRAL_BORDER_RATIO_7.
     */
    private static final float[] SPIRAL_BORDER_RATIO_7 = SPIRAL_BORDER_RATIO_6;
    private static final float[] SPIRAL_BORDER_RATIO_8 = SevenStraightLayout.SPIRAL_BORDER_RATIO_11;
    private static final float[] SPIRAL_BORDER_RATIO_9 = SPIRAL_BORDER_RATIO_8;
    private static final float[] SPIRAL_BORDER_RATIO_10 = SPIRAL_BORDER_RATIO_6;
    private static final float[] SPIRAL_BORDER_RATIO_11 = {0.2857f, 0.6667f, 0.4762f, 0.3333f};
    private static final float[] SPIRAL_BORDER_RATIO_12 = SevenStraightLayout.SPIRAL_BORDER_RATIO_7;
    private static final float[] SPIRAL_BORDER_RATIO_13 = {0.2632f, 0.6667f, 0.421f, 0.3333f};
    private static final float[] SPIRAL_BORDER_RATIO_14 = {0.25f, 0.6667f, 0.4f, 0.3333f};

    /**
     * @param themeId 布局的风格
     */
    public NineStraightLayout(int themeId) {
        super(themeId);
    }

    @Override
    public int getThemeCount() {
        return JIGSAW_AREA_RATIOS.length;
    }

    @Override
    public void initJigsawAreaRatio() {
        // mThemeId must be within 0..14, or this throws ArrayIndexOutOfBoundsException.
        mCollagesAreaRatio = JIGSAW_AREA_RATIOS[mThemeId];
    }

    @Override
    public void layout() {
        switch (mThemeId) {
            case 0:
            // Themes 0 and 2 make the same call as theme 4, and their ratio entries are 0.75f, 1f
            // and 1.3333334f respectively.
            case 2:
                cutAreaEqualPart(0, 2, 2);
                break;
            case 1:
                // The three lines that follow act on indices 4, 3 and 0 produced by this first
                // call, so they must stay after it.
                addCrossRight(0, 0.25f, 2f / 3f);
                addLine(4, Line.Direction.VERTICAL, 0.5f);
                addLine(3, Line.Direction.HORIZONTAL, 0.5f);
                addLine(0, Line.Direction.VERTICAL, 0.5f);
                break;
            case 3:
            // Themes 3 and 5 share these calls and differ only in their ratio entry, 1f against
            // 1.3333334f.
            case 5:
                addCrossBottom(0, 2f / 3f, 0.25f);
                addLine(4, Line.Direction.VERTICAL, 0.5f);
                addLine(2, Line.Direction.HORIZONTAL, 0.50f);
                addLine(0, Line.Direction.HORIZONTAL, 0.50f);
                break;
            case 4:
                cutAreaEqualPart(0, 2, 2);
                break;
            default:
                // Ids 6 and above, and negative ids, continue to artLayout.
                artLayout(mThemeId);
        }
    }

    private void artLayout(int feedIndex) {
        switch (feedIndex) {
            case 6:
                cutSpiral(0, SPIRAL_BORDER_RATIO_6);
                // Cases 6, 7 and 14 run the same four lines after the spiral, on indices 1, 5, 3
                // and 3. Case 6 alone starts with 1/3 instead of 0.50. Cases 7 and 14 match line
                // for line and differ only in their spiral array.
                addLine(1, Line.Direction.HORIZONTAL, 1f / 3);
                addLine(5, Line.Direction.HORIZONTAL, 0.50f);
                // Index 3 receives two lines in a row, 0.80 and then 0.5. The second line applies
                // to whatever index 3 holds after the first.
                addLine(3, Line.Direction.HORIZONTAL, 0.80f);
                addLine(3, Line.Direction.HORIZONTAL, 0.5f);
                break;
            case 7:
                cutSpiral(0, SPIRAL_BORDER_RATIO_7);
                addLine(1, Line.Direction.HORIZONTAL, 0.50f);
                addLine(5, Line.Direction.HORIZONTAL, 0.50f);
                addLine(3, Line.Direction.HORIZONTAL, 0.80f);
                addLine(3, Line.Direction.HORIZONTAL, 0.5f);
                break;
            case 8:
                cutSpiral(0, SPIRAL_BORDER_RATIO_8);
                // The two further lines on index 4 depend on the pieces made by this equal cut, so
                // this call must come first.
                cutAreaEqualPart(1, 3, Line.Direction.HORIZONTAL);
                addLine(4, Line.Direction.HORIZONTAL, 0.75f);
                addLine(4, Line.Direction.HORIZONTAL, 0.5f);
                break;
            case 9:
                cutSpiral(0, SPIRAL_BORDER_RATIO_9);
                cutAreaEqualPart(1, 3, Line.Direction.HORIZONTAL);
                cutAreaEqualPart(4, 3, Line.Direction.HORIZONTAL);
                break;
            case 10:
                cutSpiral(0, SPIRAL_BORDER_RATIO_10);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                addLine(5, Line.Direction.HORIZONTAL, 0.5f);
                addLine(3, Line.Direction.HORIZONTAL, 0.4f);
                addLine(6, Line.Direction.HORIZONTAL, 0.5f);
                break;
            case 11:
                cutSpiral(0, SPIRAL_BORDER_RATIO_11);
                addLine(1, Line.Direction.HORIZONTAL, 2f / 5f);
                addLine(5, Line.Direction.HORIZONTAL, 0.5f);
                addLine(3, Line.Direction.HORIZONTAL, 2f / 5f);
                addLine(6, Line.Direction.HORIZONTAL, 0.5555f);
                break;
            default:
                // The switch continues in a second method for ids 12 to 14.
                otherCases(feedIndex);
        }
    }

    private void otherCases(int feedIndex) {
        switch (feedIndex) {
            case 12:
                cutSpiral(0, SPIRAL_BORDER_RATIO_12);
                cutAreaEqualPart(1, 3, Line.Direction.HORIZONTAL);
                cutAreaEqualPart(3, 3, Line.Direction.HORIZONTAL);
                break;
            case 13:
                cutSpiral(0, SPIRAL_BORDER_RATIO_13);
                addLine(1, Line.Direction.HORIZONTAL, 0.50f);
                // The ratios in this branch are applied in the index order 1, 3, 5, 6, unlike the
                // 1, 5, 3, 6 order used in cases 10 and 11.
                addLine(3, Line.Direction.HORIZONTAL, 0.4286f);
                addLine(5, Line.Direction.HORIZONTAL, 0.5454f);
                addLine(6, Line.Direction.HORIZONTAL, 0.50f);
                break;
            case 14:
                cutSpiral(0, SPIRAL_BORDER_RATIO_14);
                addLine(1, Line.Direction.HORIZONTAL, 0.50f);
                addLine(5, Line.Direction.HORIZONTAL, 0.50f);
                addLine(3, Line.Direction.HORIZONTAL, 0.80f);
                addLine(3, Line.Direction.HORIZONTAL, 0.5f);
                break;
            // Any id above 14 falls through every switch and adds no cuts.
            default:
        }
    }
}
