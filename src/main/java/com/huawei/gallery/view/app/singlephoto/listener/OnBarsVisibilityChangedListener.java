/*
 * Callback for reporting whether the action bar and bottom bars are shown.
 */
package com.huawei.gallery.view.app.singlephoto.listener;

public interface OnBarsVisibilityChangedListener {

    void onBarsVisibilityChanged(boolean isActionBarShown, boolean isBottomBarsShown);

}
