package com.huawei.gallery.util;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * The tables of the story album's art layout. The page is a grid of 6 columns in portrait and 12
 * in landscape; a component is one picture's cell: how many rows it is high (a negative code stands
 * for a header or a single-photo card, whose height the layout helper knows) and how many columns
 * wide. Components 0 to 14 are portrait ones, kept as {rows, columns} in COMPONENTS; 15 to 27 are
 * landscape ones, kept as {columns, rows} in COMPONENTS_FOR_LAND. A card is a band of components
 * of one height. A run of two to four pictures picks its card by its style: one bit per picture, in
 * order, 1 for a portrait picture. Longer days are cut into runs first.
 */
public final class ArtLayoutUtils {
    private static final int[] UNUSED = {0, 0};

    /**
     * Portrait components, {rows, columns}: 0 to 10 picture cells, 11 to 13 the three header
     * levels, 14 a day's single photo.
     */
    public static final int[][] COMPONENTS = {
        {2, 6}, {3, 3}, {2, 3}, {2, 2}, {3, 2}, {4, 3}, {2, 4}, {4, 6}, {1, 3}, {1, 2}, {3, 4},
        {-1, 6}, {-2, 6}, {-3, 6}, {-6, 6},
        UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED
    };

    /**
     * Landscape components, {columns, rows}: 15 to 23 picture cells, 24 to 26 the three header
     * levels, 27 a day's single photo.
     */
    public static final int[][] COMPONENTS_FOR_LAND = {
        UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED, UNUSED,
        UNUSED, UNUSED,
        {12, 2}, {6, 3}, {6, 2}, {4, 2}, {4, 3}, {3, 2}, {3, 3}, {8, 2}, {6, 4},
        {12, -1}, {12, -2}, {12, -3}, {12, -7}
    };

    /**
     * Cards of two pictures by style (LL, LP, PL, PP) and their heights in rows.
     */
    public static final int[][] TWO_COMPONENT = {{2, 2}, {6, 3}, {3, 6}, {1, 1}};
    public static final int[] TWO_COMPONENT_CARD_HEIGHT = {2, 2, 2, 3};

    /**
     * Cards of three pictures: thirds of the width, taller when most pictures are portrait ones.
     */
    public static final int[][] THREE_COMPONENT = {
        {3, 3, 3}, {3, 3, 3}, {3, 3, 3}, {4, 4, 4}, {3, 3, 3}, {4, 4, 4}, {4, 4, 4}, {4, 4, 4}
    };
    public static final int[] THREE_COMPONENT_CARD_HEIGHT = {2, 2, 2, 3, 2, 3, 3, 3};

    /**
     * Cards of four pictures: two rows of two halves, taller when most pictures are portrait ones.
     */
    public static final int[][] FOUR_COMPONENT = fourCards(new int[] {2, 2, 2, 2}, new int[] {1, 1, 1, 1});
    public static final int[] FOUR_COMPONENT_CARD_HEIGHT = fourHeights(4, 6);

    public static final int[][] TWO_COMPONENT_FOR_LAND = {{17, 17}, {22, 18}, {18, 22}, {16, 16}};
    public static final int[] TWO_COMPONENT_CARD_HEIGHT_FOR_LAND = {2, 2, 2, 3};

    public static final int[][] THREE_COMPONENT_FOR_LAND = {
        {18, 18, 18}, {18, 18, 18}, {18, 18, 18}, {19, 19, 19}, {18, 18, 18}, {19, 19, 19}, {19, 19, 19},
        {19, 19, 19}
    };
    public static final int[] THREE_COMPONENT_CARD_HEIGHT_FOR_LAND = {2, 2, 2, 3, 2, 3, 3, 3};

    /**
     * Four quarters of the width in one band.
     */
    public static final int[][] FOUR_COMPONENT_FOR_LAND = fourCards(new int[] {20, 20, 20, 20},
            new int[] {21, 21, 21, 21});
    public static final int[] FOUR_COMPONENT_CARD_HEIGHT_FOR_LAND = fourHeights(2, 3);

    /**
     * How a day of more than ten pictures is cut into runs; the day's date picks one, so a day
     * keeps its layout.
     */
    public static final int[][] RANDOM_DIVIDE_SEQUENCE = {{4, 3, 5}, {3, 5, 4}, {5, 4, 3}, {6, 4}, {4, 6}};
    public static final int[][] RANDOM_DIVIDE_SEQUENCE_FOR_LAND = {{6, 6}, {4, 8}, {8, 4}, {5, 7}};

    /**
     * The cards a run of this many pictures (index) is cut into, each of one to four pictures.
     */
    public static final int[][] CARD_GROUP_CAPCITY_SECOND = {
        {}, {1}, {2}, {3}, {4}, {2, 3}, {3, 3}, {3, 4}, {4, 4}, {2, 3, 4}, {3, 3, 4}
    };

    private static final int PORTRAIT_BITS_FOR_TALL_CARD = 3;
    private static final int SLIDESHOW_HEIGHT_NUMERATOR = 2;
    private static final int SLIDESHOW_HEIGHT_DENOMINATOR = 3;

    private ArtLayoutUtils() {
    }

    private static int[][] fourCards(int[] normal, int[] tall) {
        int[][] cards = new int[16][];
        for (int style = 0; style < cards.length; style++) {
            cards[style] = Integer.bitCount(style) >= PORTRAIT_BITS_FOR_TALL_CARD ? tall : normal;
        }
        return cards;
    }

    private static int[] fourHeights(int normal, int tall) {
        int[] heights = new int[16];
        for (int style = 0; style < heights.length; style++) {
            heights[style] = Integer.bitCount(style) >= PORTRAIT_BITS_FOR_TALL_CARD ? tall : normal;
        }
        return heights;
    }

    public static int[][] getComponents() {
        return COMPONENTS.clone();
    }

    public static int[][] getComponentsForLand() {
        return COMPONENTS_FOR_LAND.clone();
    }

    /**
     * The height of the slideshow over a story album: two thirds of the width in portrait; none in
     * landscape, where no slideshow is shown.
     */
    public static int calculateSlideShowHeight(Activity activity) {
        if (activity == null
                || activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 0;
        }
        return activity.getResources().getDisplayMetrics().widthPixels * SLIDESHOW_HEIGHT_NUMERATOR
                / SLIDESHOW_HEIGHT_DENOMINATOR;
    }
}
