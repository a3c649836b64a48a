/*
 * Item decoration that gives every item the same margin on all four sides, read once from a
 * dimension resource when it is built.
 */
package com.huawei.gallery.view.ui.RecyclerView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fyusion.sdk.R;

public class BasicDecorator extends RecyclerView.ItemDecoration {
    private final float mMargin;

    public BasicDecorator(Context context) {
        super();
        mMargin = context.getResources().getDimension(R.dimen.art_layout_decoration);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The float dimension is cast on each call, which truncates it: 7.8 px becomes 7.
        outRect.left = (int) mMargin;
        outRect.top = (int) mMargin;
        outRect.right = (int) mMargin;
        outRect.bottom = (int) mMargin;
    }
}
