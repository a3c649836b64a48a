/*
 * Sets the spacing around each template item in a RecyclerView. Inner edges get a small half gap
 * and the last item's outer edge gets the larger end gap. Two neighbouring items each add a half
 * gap, so the space between them is twice that value. Layout orientation is read on every call,
 * while the right-to-left setting is read once, when the decoration is built.
 */
package com.huawei.photos.feature.collages;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.util.UIUtils;

/**
 * @Desc: Templates show RecyclerView ItemDecoration
 */

public class TemplateItemDecoration extends RecyclerView.ItemDecoration {

    private final Context mContext;

    private final int mEndItemDivider;

    private final int mItemHalfDivider;

    private boolean mIsLayoutRTL;

    TemplateItemDecoration(Context context) {
        mContext = context;
        // system dimension resource for the divider after the last item
        mEndItemDivider = UIUtils.getSystemDimen(mContext, 33620170);
        // Converts 2 dp to pixels; two middle neighbours together leave about 4 dp between them.
        mItemHalfDivider = GalleryUtils.dpToPixel(2);
        // This is read only here, so later calls use the layout direction as it was at
        // construction.
        mIsLayoutRTL = GalleryUtils.isLayoutRTL();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Any other layout manager yields 0, which equals RecyclerView.HORIZONTAL, so it gets the
        // horizontal spacing.
        int orientation = parent.getLayoutManager() instanceof LinearLayoutManager ?
                ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() : 0;
        if (orientation == RecyclerView.HORIZONTAL) {
            // A list of one item matches this branch, so a lone item never gets the end gap.
            if (parent.getChildAdapterPosition(view) == 0) {
                // In right-to-left layout the first item sits at the right edge, so the side
                // facing its neighbour is the left one.
                if (mIsLayoutRTL) {
                    outRect.left = mItemHalfDivider;
                } else {
                    outRect.right = mItemHalfDivider;
                }
            } else if (parent.getChildAdapterPosition(view) == (parent.getAdapter().getItemCount() - 1)) {
                if (mIsLayoutRTL) {
                    outRect.right = mItemHalfDivider;
                    // In right-to-left layout the last item is leftmost, so the end gap goes on
                    // its left.
                    outRect.left = mEndItemDivider;
                } else {
                    outRect.left = mItemHalfDivider;
                    outRect.right = mEndItemDivider;
                }
            } else {
                outRect.right = outRect.left = mItemHalfDivider;
            }
        } else {
            // Vertical lists use the same position tests, applied to the top and bottom edges
            // instead.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mItemHalfDivider;
            } else if (parent.getChildAdapterPosition(view) == (parent.getAdapter().getItemCount() - 1)) {
                outRect.bottom = mItemHalfDivider;
                outRect.top = mEndItemDivider;
            } else {
                outRect.top = outRect.bottom = mItemHalfDivider;
            }
        }
    }
}
