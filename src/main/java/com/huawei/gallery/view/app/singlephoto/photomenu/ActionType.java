/*
 * Menu actions of the single-photo view, each tied to a fixed integer.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu;

public enum ActionType {
    TIME_LOCATION(0),
    DOWNLOAD(1),
    ADD_COMMENT(2),
    EDIT_COMMENT(3),
    RENAME(4),
    HIDE(5),
    SAVE_VIDEO_OR_GIF(6);

    private final int mValue;

    private ActionType(int value) {
        mValue = value;
    }
}
