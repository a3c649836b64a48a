/*
 * Sets horizontal offsets for the strip of selected items. The first item gets the same margin on
 * both sides. Each later item gets a negative offset on its leading side, so it overlaps the item
 * before it, and the first-item size on its trailing side. In RTL layouts the two sides are
 * swapped.
 */
package com.huawei.photos.feature.collages;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.util.UIUtils;

/**
 * Item decoration for Customized margin of RecyclerView of selected media items
 */
public class SelectedMediaItemDecoration extends RecyclerView.ItemDecoration {

    private final int mFirstItemDividerSize;

    private final int mItemDividerSize;

    SelectedMediaItemDecoration(Context context) {
        mFirstItemDividerSize = UIUtils.getSystemDimen(context, 33620168);
        mItemDividerSize = UIUtils.getSystemDimen(context, 33620187);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view whose adapter position is not 0, including one being removed, takes the else
        // branch.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = outRect.right = mFirstItemDividerSize;
        } else {
            if (GalleryUtils.isLayoutRTL()) {
                outRect.right = -mItemDividerSize;
                outRect.left = mFirstItemDividerSize;
            } else {
                // Example: with sizes a and b, an LTR item after the first gets left = -b and
                // right = a.
                outRect.left = -mItemDividerSize;
                outRect.right = mFirstItemDividerSize;
            }
        }
    }
}
