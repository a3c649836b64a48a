/*
 * Phone recycler view that sends its vertical-scroll query to a `GalleryRecyclerViewCustom`
 * helper. The helper applies the disallow flags and the adapter lookup. It calls back into
 * `superCanScrollVertically` so that the parent's answer is reached without going through this
 * class's override again.
 */
package com.huawei.gallery.ablumlist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

public class PhoneGalleryRecyclerView extends HwRecyclerView implements ICustomRecyclerView {

    /**
     * Each view owns its own helper, so the disallow flags apply to this view only.
     */
    private GalleryRecyclerViewCustom mGalleryRecyclerViewCustom = new GalleryRecyclerViewCustom(
            this);

    public PhoneGalleryRecyclerView(Context context) {
        super(context);
    }

    public PhoneGalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneGalleryRecyclerView(Context context, AttributeSet attrs, int defStyle) {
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
        return mGalleryRecyclerViewCustom.canScrollVertically(direction, getAdapter());
    }

    /**
     * Calls the parent directly. Routing through `canScrollVertically` here would re-enter the
     * helper.
     */
    @Override
    public boolean superCanScrollVertically(int direction) {
        return super.canScrollVertically(direction);
    }

    /**
     * The empty view passed in is ignored.
     */
    @Override
    public void setEmptyView(View view) {
    }
}
