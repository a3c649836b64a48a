/*
 * Pair of callbacks for entering and quitting a pull-down state of a browse view.
 */
package com.huawei.gallery.view.app.singlephoto;

public interface BrowseViewPullDownListener {
    void enterPullDownState();

    void quitPullDownState();
}
