package com.android.gallery3d.ui;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.data.AbsGroupData;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection of a time line, whose items fall into groups (days, months): when no groups were
 * handed over, the delegate (the time line screen) gives them.
 */
public class TimeAxisSelectionManager extends SelectionManager {
    private final Delegate mDelegate;

    public TimeAxisSelectionManager(GalleryContext context, Delegate delegate) {
        super(context, false);
        mDelegate = delegate;
    }

    /**
     * Hands the manager the groups of the time line.
     */
    public interface Delegate {
        ArrayList<AbsGroupData> getGroupDatas();
    }

    @Override
    protected List<AbsGroupData> getGroupDatas() {
        List<AbsGroupData> groups = super.getGroupDatas();
        if (groups == null && mDelegate != null) {
            return mDelegate.getGroupDatas();
        }
        return groups;
    }
}
