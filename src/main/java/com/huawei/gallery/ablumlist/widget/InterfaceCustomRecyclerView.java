package com.huawei.gallery.ablumlist.widget;

import android.view.View;

/**
 * define method setEmptyView for customize recycler view
 */
public interface InterfaceCustomRecyclerView {

    /**
     * set the empty view
     *
     * @param view the empty view
     */
    void setEmptyView(View view);
}
