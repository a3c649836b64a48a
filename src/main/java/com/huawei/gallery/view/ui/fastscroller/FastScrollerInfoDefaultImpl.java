/*
 * Supplies neutral answers for FastScrollerInfoListener: scroll notifications are ignored, there
 * are no groups, the mode is DAY and the header height is zero.
 */
package com.huawei.gallery.view.ui.fastscroller;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.huawei.gallery.data.AbsGroupData;

import java.util.ArrayList;
import java.util.List;

/**
 * The default implement of {@link FastScrollerInfoListener}.
 *
 */
public class FastScrollerInfoDefaultImpl implements FastScrollerInfoListener {
    /**
     * Zero-capacity list shared by every call, so a caller gets no groups without a new allocation
     * each time.
     */
    private static final List<AbsGroupData> EMPTY_GROUP_DATA = new ArrayList<AbsGroupData>(0);

    @Override
    public void onFastScrollTo(int position) {
    }

    @Override
    public List<AbsGroupData> getGroupDatas() {
        return EMPTY_GROUP_DATA;
    }

    @Override
    public TimeBucketPageViewMode getCurrentMode() {
        return TimeBucketPageViewMode.DAY;
    }

    @Override
    public int getHeaderHeight() {
        return 0;
    }
}
