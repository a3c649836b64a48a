/*
 * Lets a component receive the listener that is told when the view mode changes.
 */
package com.huawei.gallery.app.action.modeswitch.view;

public interface FragmentSwitch {
    void setViewModeSwitchListener(ViewModeSwitchListener listener);
}
