/*
 * A callback for scroll bar movement, given an integer duration.
 */
package com.huawei.gallery.app.timebucket.normal;

public interface ScrollBarMoveListener {
    void onScroll(int duration);
}
