/*
 * Holds a row and a column value, both set in the constructor, with no setters.
 */
package com.huawei.gallery.view.ui;

public class RowAndColumn {
    private int mRow;
    private int mColumn;

    public RowAndColumn(int row, int column) {
        mRow = row;
        mColumn = column;
    }

    public int getRow() {
        return mRow;
    }

    public int getColumn() {
        return mColumn;
    }
}
