/*
 * A GridView that wraps its height to its rows when the height spec is AT_MOST. onMeasure first
 * lets GridView measure, then measures every adapter item at the column width with no height
 * limit, and records one first-row height and the tallest later-row height. getHeightSize then
 * adds up rows and spacing, capped at the offered size.
 */
package com.huawei.gallery.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.util.UIUtils;

public class ResolverGridView extends GridView {
    public ResolverGridView(Context context) {
        super(context, null);
    }

    public ResolverGridView(Context context, AttributeSet attrs) {
        super(context, attrs, UIUtils.getAndroidAttr(context, "gridViewStyle"));
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int ourSize = MeasureSpec.getSize(heightMeasureSpec);
        int numColumns = getNumColumns();
        ListAdapter adapter = getAdapter();
        int itemCount = adapter == null ? 0 : adapter.getCount();
        int firstRowHeight = 0;
        int laterRowHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            // A fresh view is built for every item because the height depends on all items, not
            // only attached children; a null view returns early and keeps GridView's own
            // measurement.
            View child = adapter.getView(i, null, null);
            if (child == null) {
                return;
            }
            AbsListView.LayoutParams p = (AbsListView.LayoutParams) child.getLayoutParams();
            if (p == null) {
                p = (AbsListView.LayoutParams) generateDefaultLayoutParams();
                child.setLayoutParams(p);
            }
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getColumnWidth(), 1073741824), 0, p.width), getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, 0), 0, p.height));
            int childHeight = child.getMeasuredHeight();
            // firstRowHeight takes the last item of row 0, or the last item when there are fewer
            // than numColumns items; laterRowHeight is the tallest item from row 1 onward.
            if ((i == itemCount - 1 && itemCount < numColumns) || i == numColumns - 1) {
                // Example: with 4 columns and 2 items, item 1 sets firstRowHeight; with 4 columns
                // and 6 items, item 3 does, and items 4 and 5 compete for laterRowHeight, while
                // items 0 to 2 are never read.
                firstRowHeight = childHeight;
            } else if (i >= numColumns && childHeight > laterRowHeight) {
                laterRowHeight = childHeight;
            } else {
                GalleryLog.doNothing();
            }
        }
        // Only AT_MOST wraps to the content; any other mode keeps the spec size unchanged.
        int desiredHeight = heightMode == MeasureSpec.AT_MOST
                ? getHeightSize(itemCount, numColumns, laterRowHeight, firstRowHeight, ourSize) : ourSize;
        setMeasuredDimension(getMeasuredWidth(), desiredHeight);
    }

    // Sums row heights plus spacing, capped at ourSize; row 1 uses secondRowHeight, every other row otherRowHeight.
    private int getHeightSize(int itemCount, int numColumns, int secondRowHeight, int otherRowHeight, int ourSize) {
        int listPadding = getListPaddingBottom();
        int i = 0;
        while (i < itemCount) {
            // Example: 7 items, 3 columns, bottom padding 10, spacing 8, firstRowHeight 100,
            // laterRowHeight 120 and a cap of 1000 give 10+100+8, then +120+8, then +100 = 346;
            // spacing goes only between rows.
            listPadding += i / numColumns == 1 ? secondRowHeight : otherRowHeight;
            i += numColumns;
            if (i < itemCount) {
                listPadding += getVerticalSpacing();
            }
            if (listPadding >= ourSize) {
                return ourSize;
            }
        }
        return listPadding;
    }
}
