/*
 * Gives `GalleryRecyclerViewCustom` access to the host view's flags and its unoverridden scroll
 * check.
 */
package com.huawei.gallery.ablumlist.widget;

import android.view.View;

public interface ICustomRecyclerView {
    void setDisallowUpOverScroll(boolean isDisallow);
    void setDisallowDownOverScroll(boolean isDisallow);
    boolean superCanScrollVertically(int direction);
    void setEmptyView(View view);
}
