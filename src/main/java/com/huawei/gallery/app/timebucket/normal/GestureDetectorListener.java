/*
 * Callbacks that receive an int position for down and long-press gestures.
 */
package com.huawei.gallery.app.timebucket.normal;

public interface GestureDetectorListener {
    void onDownPosition(int position);

    void onLongPressPosition(int position);
}
