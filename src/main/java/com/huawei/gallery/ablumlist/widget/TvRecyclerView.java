/*
 * TV recycler view that meets `ICustomRecyclerView` without a scroll helper. It leaves
 * `canScrollVertically` alone, so the disallow setters have no effect and scroll queries are
 * answered entirely by `HwRecyclerView`.
 */
package com.huawei.gallery.ablumlist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.uikit.tv.hwrecyclerview.widget.HwRecyclerView;

public class TvRecyclerView extends HwRecyclerView implements ICustomRecyclerView {

    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing: this class keeps no disallow flag.
     */
    @Override
    public void setDisallowUpOverScroll(boolean isDisallow) {
    }

    @Override
    public void setDisallowDownOverScroll(boolean isDisallow) {
    }

    @Override
    public boolean superCanScrollVertically(int direction) {
        return super.canScrollVertically(direction);
    }

    @Override
    public void setEmptyView(View view) {
    }
}
