package com.huawei.gallery.photoshare.cloudsdk;

/**
 * The WHERE clause and its arguments of a gallery_media query that finds the rows a merged item
 * may already have.
 */
public class QueryContent {
    private final String mSelection;
    private final String[] mSelectionArgs;

    public QueryContent(String selection, String[] selectionArgs) {
        mSelection = selection;
        mSelectionArgs = selectionArgs;
    }

    public String getSelection() {
        return mSelection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }
}
