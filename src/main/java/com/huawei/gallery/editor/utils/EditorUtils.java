package com.huawei.gallery.editor.utils;

import android.graphics.Color;

/**
 * Helpers of the editor.
 */
public class EditorUtils {
    /**
     * Two sizes closer than this count as the same.
     */
    private static final float ALMOST_EQUALS_DELTA = 1.0e-4f;

    /**
     * The paint brush settings kept while the editor runs, so the brush menu reopens as it was
     * left.
     */
    public static final EditorBrushData sEditorBrushData = new EditorBrushData();

    private EditorUtils() {
    }

    /**
     * Whether the two values differ by less than a ten-thousandth.
     */
    public static boolean isAlmostEquals(float first, float second) {
        return Math.abs(first - second) < ALMOST_EQUALS_DELTA;
    }

    /**
     * The view id of the tool entry at index: the index itself, so a click handler reads the
     * entry's index back from the view's id.
     */
    public static int getViewId(int index) {
        return index;
    }

    /**
     * The paint brush settings: the brush color, and the brush menu function last chosen (-1 for
     * none).
     */
    public static class EditorBrushData {
        public int brushColor = Color.WHITE;
        public int initFunctionId = -1;
    }
}
