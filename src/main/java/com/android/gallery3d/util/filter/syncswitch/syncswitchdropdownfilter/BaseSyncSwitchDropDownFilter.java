/*
 * Base for the recycle-message pickers, one per sync switch state; each subclass maps an album
 * filter type and a count to a text.
 */
package com.android.gallery3d.util.filter.syncswitch.syncswitchdropdownfilter;

import android.content.Context;

import com.huawei.gallery.actionbar.AlbumFilterType;

public abstract class BaseSyncSwitchDropDownFilter {
    protected boolean isRecycleParamsValid(AlbumFilterType type, int count) {
        return type != AlbumFilterType.UNSPECIFIED && count > 0;
    }

    public abstract String getRecycleMessage(Context context, AlbumFilterType type, int count);
}
