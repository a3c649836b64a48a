/*
 * Stand-in for the HiAI vision kit's TableCell (com.huawei.hiai.vision.visionkit.text.table, the
 * maker's SDK): one cell of a table read from an image.
 */

package com.huawei.hiai.vision.visionkit.text.table;

import android.os.Bundle;

/**
 * A cell: its row and column and its text.
 */
public class TableCell {
    private int row;

    private int column;

    private String text;

    public static TableCell fromBundle(Bundle bundle) {
        TableCell cell = new TableCell();
        if (bundle != null) {
            cell.row = bundle.getInt("cell_row");
            cell.column = bundle.getInt("cell_column");
            cell.text = bundle.getString("cell_text");
        }
        return cell;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("cell_row", row);
        bundle.putInt("cell_column", column);
        bundle.putString("cell_text", text);
        return bundle;
    }
}
