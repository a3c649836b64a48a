/*
 * Callback reporting the position of a clicked list item.
 */
package com.huawei.gallery.photomore.livephoto.interfaces;

public interface OnItemClickListener {
    void onItemClick(int pos);
}
