package com.huawei.gallery.editor.category;

/**
 * Helpers of the editor's menu categories.
 */
public class CommonCategoryUtils {
    private CommonCategoryUtils() {
    }

    /**
     * The view id of the menu entry at index: the index itself, so a click handler reads the
     * entry's index back from the view's id.
     */
    public static int getViewId(int index) {
        return index;
    }
}
