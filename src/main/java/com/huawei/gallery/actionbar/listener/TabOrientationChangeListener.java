/*
 * Callback that receives the new orientation value when a tab's orientation changes.
 */
package com.huawei.gallery.actionbar.listener;

public interface TabOrientationChangeListener {
    void onTabOrientationChanged(int orientation);
}
