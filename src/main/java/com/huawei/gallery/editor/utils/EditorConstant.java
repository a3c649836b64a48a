package com.huawei.gallery.editor.utils;

import com.android.gallery3d.util.GalleryUtils;

/**
 * Sizes of the editor's bars, in pixels of this screen.
 */
public class EditorConstant {
    /**
     * Height of the tool bar in portrait (and its width in landscape), as wide as one menu entry.
     */
    public static final int TOOL_BAR_HEIGHT_PORT = GalleryUtils.dpToPixel(56);
    /**
     * Height of one menu row.
     */
    public static final int MENU_HEIGHT = GalleryUtils.dpToPixel(56);
    /**
     * Height added by a sub menu on tablets and large foldables.
     */
    public static final int SUB_MENU_HEIGHT_SMALL = GalleryUtils.dpToPixel(48);

    private EditorConstant() {
    }
}
