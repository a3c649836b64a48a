package com.huawei.gallery.app;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;

import java.util.ArrayList;
import java.util.List;

public class TimeBucketPhotoDelegate extends BasePhotoDelegate {
    public TimeBucketPhotoDelegate(
            RecyclerView.LayoutManager layoutManager, BaseFastScroller fastScroller) {
        super(layoutManager, fastScroller);
    }

    @Override
    public int getTargetPosition(int position) {
        // With no groups, this falls back to the base mapping. The default getGroupDatas returns
        // an empty list.
        List<AbsGroupData> groupDatas = getGroupDatas();
        if (groupDatas == null || groupDatas.isEmpty()) {
            return super.getTargetPosition(position);
        }
        int targetPosition = getInitTargetPosition();
        int size = groupDatas.size();
        // Each group adds one header row before its items. For example, with start 0 and group
        // counts 3 and 2, position 4 maps to row 6.
        for (int i = 0; i < size; i++) {
            int count = groupDatas.get(i).getCount();
            if (position < count) {
                return targetPosition + position + 1;
            }
            position -= count;
            targetPosition += groupDatas.get(i).getCount() + 1;
        }
        return targetPosition;
    }

    /**
     * Hook run after the photo browser opened from the time line was dragged away; the screen
     * that creates the delegate adds its own steps. The time line itself has nothing to do here.
     */
    public void doAfterPhotoBrowserDraged() {
    }

    protected List<AbsGroupData> getGroupDatas() {
        return new ArrayList<>(0);
    }
}
