/*
 * Holds one item's index, score, rotation and pixel size, and sorts its shape into a grid
 * footprint of rows and columns. The constructor picks the type from width, height and rotation.
 * setItemType can later override it by ordinal, which also copies the footprint into row and col.
 * Footprint data lives on shared enum constants, so their setters change it for every item of that
 * type.
 */
package com.huawei.gallery.ui;

public class IrregularItemInfo {
    /**
     * Cached because values() returns a fresh array on every call. setItemType indexes it by
     * ordinal, so an index outside 0..4 throws.
     */
    private static final IrregularItemType[] IRREGULAR_ITEM_TYPES = IrregularItemType.values();
    private int col;
    private int height;
    int innerIndex;
    IrregularItemType itemType;
    private int row;
    private int rotation;
    private int score;
    private int width;

    /**
     * Each constant is a footprint of row by col grid cells. increasedCount is the number of cells
     * beyond the first: SQUARE at 2x2 gives 3 and NORMAL at 1x1 gives 0.
     */
    public enum IrregularItemType {
        SQUARE_TYPE(2, 2),
        PORT_TYPE(3, 2),
        LAND_TYPE(2, 3),
        GENERAL_VIEW_TYPE(1, 2),
        NORMAL_VIEW_TYPE(1, 1);

        private static final float GENERALVIEW_WIDTH_HEIGHT_FLOAT = 0.6f;
        private static final float SAME_WIDTH_HEIGHT_FLOAT = 0.75f;
        private static final int STRAIGHT_ANGEL = 180;
        private int col;
        private int increasedCount;
        private int row;

        IrregularItemType(int row, int col) {
            this.row = row;
            this.col = col;
            this.increasedCount = (row * col) - 1;
        }

        public int getRow() {
            return this.row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getCol() {
            return this.col;
        }

        public void setCol(int col) {
            this.col = col;
        }

        public int getIncreasedCount() {
            return this.increasedCount;
        }

        public void setIncreasedCount(int increasedCount) {
            this.increasedCount = increasedCount;
        }

        /**
         * For a rotation that is a multiple of 180, the two sides are swapped before testing. For
         * example, 4000x1000 at rotation 0 becomes width 1000 and height 4000, a ratio of 0.25,
         * which is at most 0.6, so the result is GENERAL_VIEW_TYPE. The same size at 90 keeps
         * width 4000 and skips that test; min/max is 0.25 and height is not greater, so the result
         * is PORT_TYPE.
         */
        private static IrregularItemType getOptimalType(int itemW, int itemH, int rotation) {
            if (itemW > 0 && itemH > 0) {
                int width = itemW;
                int height = itemH;
                if (rotation % STRAIGHT_ANGEL == 0) {
                    width = itemH;
                    height = itemW;
                }
                if (rotation % STRAIGHT_ANGEL == 0 && Float.valueOf(((float) width) / ((float) height)).floatValue() <= GENERALVIEW_WIDTH_HEIGHT_FLOAT) {
                    return GENERAL_VIEW_TYPE;
                }
                // Sides within a 0.75 ratio of each other count as square; for example, 3000 by
                // 3200 gives 0.9375.
                if (Float.valueOf(Math.min(width, height)).floatValue() / Math.max(width, height) > SAME_WIDTH_HEIGHT_FLOAT) {
                    return SQUARE_TYPE;
                }
                if (height > width) {
                    return LAND_TYPE;
                }
                return PORT_TYPE;
            }
            // A side of zero or less gives the 1x1 NORMAL_VIEW_TYPE.
            return NORMAL_VIEW_TYPE;
        }
    }

    /**
     * Height comes before width in the parameter order. row and col stay 0 until setItemType runs.
     */
    public IrregularItemInfo(int innerIndex, int score, int rotation, int height, int width) {
        this.innerIndex = innerIndex;
        this.score = score;
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        this.itemType = IrregularItemType.getOptimalType(width, height, rotation);
    }

    /**
     * All sizes are zero, so the type is NORMAL_VIEW_TYPE.
     */
    IrregularItemInfo(int innerIndex) {
        this(innerIndex, 0, 0, 0, 0);
    }

    public int getInnerIndex() {
        return this.innerIndex;
    }

    public void setShowWidthAndHeight(int[] showWidthAndHeight) {
    }

    public int getIncreasedCount() {
        return this.itemType.getIncreasedCount();
    }

    public void setItemType(int itemType) {
        this.itemType = IRREGULAR_ITEM_TYPES[itemType];
        this.row = this.itemType.getRow();
        this.col = this.itemType.getCol();
    }

    public int getRow() {
        return this.row;
    }

    public int getCol() {
        return this.col;
    }

    /**
     * Reads the type's footprint rather than the row field, so it works even before setItemType
     * has been called.
     */
    public int getShowHeight() {
        return this.itemType.getRow();
    }

    public int getShowWidth() {
        return this.itemType.getCol();
    }

    public int getRotation() {
        return this.rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getScore() {
        return this.score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String toString() {
        return "innerIndex" + this.innerIndex + " row:" + this.row + " col:" + this.col;
    }
}
