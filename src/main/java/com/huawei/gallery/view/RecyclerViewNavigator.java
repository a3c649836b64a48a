package com.huawei.gallery.view;

/**
 * Positions a recycler list by page index and pixel offset.
 */
public interface RecyclerViewNavigator {

    /**
     * use pageIndex in recyclerView instead of pageIndex in viewPager.
     *
     * @param pageIndex position for page
     * @param pageOffset offset for page
     */
    void scrollToPositionWithOffset(int pageIndex, int pageOffset);
}
