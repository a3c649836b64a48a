package com.huawei.gallery.ui;

/**
 * Lets callers refresh either everything or one view by index.
 */
public interface DataAdapterProxy {
    void notifyDataSetChanged();

    /*
     * Updates a view, redraws a view located in given index.
     */
    void updateView(int index);
}
