/*
 * Wraps a WideApertureFilter for display, resolving its name once from resources at construction,
 * choosing an icon by photo mode, and holding a selection flag.
 */
package com.huawei.gallery.refocus.wideaperture.app;

import android.content.Context;

public class WideApertureFilterAction {
    private Context mContext;
    private String mName;
    private WideApertureFilter mFilter;
    private boolean mIsSelected;
    /**
     * Stays -1 with the no-argument constructor; only mode 1 selects the mono icon.
     */
    private int mWideaperturePhotoMode = -1;

    public WideApertureFilterAction() {
    }

    WideApertureFilterAction(Context context, WideApertureFilter filter, int mode) {
        // The context must be stored before setFilterName, which reads resources through it.
        mContext = context;
        setFilter(filter);
        setFilterName(filter.getFilterNameId());
        this.mWideaperturePhotoMode = mode;
    }

    public String getFilterName() {
        return mName;
    }

    private void setFilterName(int id) {
        mName = mContext.getResources().getString(id);
    }

    private void setFilter(WideApertureFilter filter) {
        mFilter = filter;
    }

    public int getFilterIconId() {
        // Mode 1 gives the mono icon; 0, -1 or any other value gives the colorful icon.
        return mWideaperturePhotoMode == 1 ? mFilter.getFilterMonoIconId() : mFilter.getFilterColorfulIconId();
    }

    public int getFilterType() {
        return mFilter.getFilterType();
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public boolean isSelected() {
        return mIsSelected;
    }
}
