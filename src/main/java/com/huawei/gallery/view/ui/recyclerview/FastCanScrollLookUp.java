/*
 * Contract for a quick yes-or-no on vertical scrolling in the given direction.
 */
package com.huawei.gallery.view.ui.RecyclerView;

public interface FastCanScrollLookUp {
    /**
     * 快速判断是否可以滚动
     */
    boolean canScrollVertically(int direction);
}
