/*
 * Callback telling a view which mode to show after a view-mode switch.
 */
package com.huawei.gallery.app.action.modeswitch.view;

public interface ViewModeSwitchListener {
    void onViewModeChanged(int mode);
}
