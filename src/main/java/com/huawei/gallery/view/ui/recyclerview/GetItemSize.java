package com.huawei.gallery.view.ui.recyclerview;

/**
 * Results are written into the caller's params array, which must be large enough for them.
 */
public interface GetItemSize {
    /**
     * get the item size.
     *
     * @param params the container of results.
     * @param index the index of item.
     */
    void getItemSize(int[] params, int index);
}
