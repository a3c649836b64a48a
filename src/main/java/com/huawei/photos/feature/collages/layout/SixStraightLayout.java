/*
 * Picks a six-piece collage theme by its id. The id indexes a table of area ratios and also
 * selects which sequence of inherited split calls layout runs, starting on area 0. The number of
 * themes is the table's length, so ids 0 to 11 are valid. initJigsawAreaRatio throws on any other
 * id, while layout silently does nothing for it.
 */
package com.huawei.photos.feature.collages.layout;

import com.huawei.photos.feature.collages.Line;

public class SixStraightLayout extends NumberStraightLayout {
    /**
     * One ratio per theme id, in id order; getThemeCount reads this length, so a new theme needs
     * both an entry here and a case in layout.
     */
    private static final float[] JIGSAW_AREA_RATIOS = {0.75f, 0.75f, 1f, 1f, 1f, 4f / 3, 4f / 3, 12 / 17f, 2 / 3f,
            12 / 13f, 6 / 7f, 6 / 7f,};
    private static final float[] SPIRAL_BORDER_RATIO_7 = {0.2941f, 0.6667f, 0.4706f, 0.3333f};
    private static final float[] SPIRAL_BORDER_RATIO_8 = {0.2778f, 0.6667f, 0.5f, 0.3333f};
    /**
     * Package-visible and shared by reference with the five-piece layout; SPIRAL_BORDER_RATIO_12
     * holds the same array, so changing an element changes every theme that uses it.
     */
    static final float[] SPIRAL_BORDER_RATIO_10 = FiveStraightLayout.SPIRAL_BORDER_RATIO;
    private static final float[] SPIRAL_BORDER_RATIO_11 = {0.3571f, 0.6667f, 0.5714f, 0.3333f};
    private static final float[] SPIRAL_BORDER_RATIO_12 = SPIRAL_BORDER_RATIO_10;

    public SixStraightLayout(int themeId) {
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
            // Themes 0 and 2 run the same cut and differ only in area ratio, 0.75 against 1.
            case 0:
            case 2:
                cutAreaEqualPart(0, 2, 1);
                return;
            case 1:
                addCross(0, 0.5f);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                addLine(3, Line.Direction.HORIZONTAL, 0.5f);
                return;
            // Likewise themes 3 and 5 share a cut, with ratios 1 and 4/3 (about 1.333).
            case 3:
            case 5:
                cutAreaEqualPart(0, 1, 2);
                return;
            case 4:
                addCross(0, 2 / 3f, 2 / 3f);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                addLine(3, Line.Direction.VERTICAL, 0.5f);
                return;
            case 6:
                addCross(0, 0.5f, 0.5f);
                addLine(1, Line.Direction.VERTICAL, 0.5f);
                addLine(3, Line.Direction.VERTICAL, 0.5f);
                return;
            case 7:
                cutSpiral(0, SPIRAL_BORDER_RATIO_7);
                addLine(2, Line.Direction.HORIZONTAL, 0.5f);
                return;
            case 8:
                cutSpiral(0, SPIRAL_BORDER_RATIO_8);
                addLine(2, Line.Direction.HORIZONTAL, 0.5385f);
                return;
            case 9:
                cutSpiral(0, SPIRAL_BORDER_RATIO_10);
                addLine(1, Line.Direction.HORIZONTAL, 0.5f);
                return;
            case 10:
                cutSpiral(0, SPIRAL_BORDER_RATIO_11);
                addLine(2, Line.Direction.HORIZONTAL, 2 / 3f);
                return;
            case 11:
                cutSpiral(0, SPIRAL_BORDER_RATIO_12);
                addLine(2, Line.Direction.HORIZONTAL, 0.5f);
                return;
            default:
                return;
        }
    }
}
