/*
 * TV recycler view that sends its vertical-scroll query to a `GalleryRecyclerViewCustom` helper.
 * The helper checks the disallow flags, then the adapter lookup, and then the parent view's own
 * answer through `superCanScrollVertically`.
 */
package com.huawei.gallery.ablumlist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.uikit.tv.hwrecyclerview.widget.HwRecyclerView;

public class TvGalleryRecyclerView extends HwRecyclerView implements ICustomRecyclerView {
    private GalleryRecyclerViewCustom mGalleryRecyclerViewCustom = new GalleryRecyclerViewCustom(this);

    public TvGalleryRecyclerView(Context context) {
        super(context);
    }

    public TvGalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvGalleryRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setDisallowUpOverScroll(boolean isDisallow) {
        mGalleryRecyclerViewCustom.setDisallowUpOverScroll(isDisallow);
    }

    @Override
    public void setDisallowDownOverScroll(boolean isDisallow) {
        mGalleryRecyclerViewCustom.setDisallowDownOverScroll(isDisallow);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // The adapter is read on every call, so swapping adapters changes the answer at once.
        return mGalleryRecyclerViewCustom.canScrollVertically(direction, getAdapter());
    }

    @Override
    public boolean superCanScrollVertically(int direction) {
        // Goes straight to the parent, because calling `canScrollVertically` here would loop back
        // into the helper.
        return super.canScrollVertically(direction);
    }

    @Override
    public void setEmptyView(View view) {
    }
}
