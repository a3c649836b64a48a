package com.huawei.gallery.ablumlist.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * A grid layout manager that survives an adapter whose items changed without the adapter telling
 * the list: the inconsistency RecyclerView throws on is logged and the layout is skipped until the
 * next pass.
 */
public class WrapGridLayoutManager extends GridLayoutManager {
    private static final String TAG = LogTags.getAppTag("WrapGridLayoutManager");

    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            GalleryLog.error(TAG, "layout with stale data: " + e.getMessage());
        }
    }
}
