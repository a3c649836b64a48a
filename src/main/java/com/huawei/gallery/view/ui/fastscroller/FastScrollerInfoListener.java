package com.huawei.gallery.view.ui.fastscroller;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.huawei.gallery.data.AbsGroupData;

import java.util.List;

/**
 * This is listener to notify the state when mFastScroller scrolls to a item.
 *
 */
public interface FastScrollerInfoListener {
    /**
     * When mFastScroller scrolls to a item, this method is called.
     *
     * @param position index of the first visible item of the RecyclerView
     */
    void onFastScrollTo(int position);

    /**
     * Return the current group data list for scrolling.
     *
     * @return The data list
     */
    List<AbsGroupData> getGroupDatas();

    /**
     * Return the current timeBucket view mode.
     *
     * @return The view mode. See {@link TimeBucketPageViewMode}
     */
    TimeBucketPageViewMode getCurrentMode();

    /**
     * Return the height of the header of the view.
     *
     * @return The height of the header
     *
     */
    int getHeaderHeight();
}
