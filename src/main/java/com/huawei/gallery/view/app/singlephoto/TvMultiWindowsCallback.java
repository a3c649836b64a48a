/*
 * A single callback that receives whether multi-window mode is now active.
 */
package com.huawei.gallery.view.app.singlephoto;

public interface TvMultiWindowsCallback {
    void tvMultiWindowsStateChange(boolean isInMultiWindows);
}
