/*
 * Stand-in for the UI kit's HwSubTabViewContainer (com.huawei.uikit.hwsubtab.widget): the
 * horizontally scrolling strip that holds the tab views.
 */

package com.huawei.uikit.hwsubtab.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Scrolls the tab row sideways; the faded edges are fadingMargin pixels wide.
 */
public class HwSubTabViewContainer extends HorizontalScrollView {
    private static final int ORIGIN_PADDING_DP = 12;

    private ChildPaddingClient mChildPaddingClient;
    private int mFadingMargin;

    public HwSubTabViewContainer(Context context) {
        this(context, null);
    }

    public HwSubTabViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwSubTabViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        initChildPaddingClient();
    }

    public void setFadingMargin(int margin) {
        mFadingMargin = margin;
        setHorizontalFadingEdgeEnabled(margin > 0);
        setFadingEdgeLength(margin);
    }

    public int getFadingMargin() {
        return mFadingMargin;
    }

    /**
     * Sets the client that pads the tab views; subclasses put in their own.
     */
    protected void initChildPaddingClient() {
        setChildPaddingClient(new ChildPaddingClient());
    }

    public void setChildPaddingClient(ChildPaddingClient client) {
        mChildPaddingClient = client;
    }

    public ChildPaddingClient getChildPaddingClient() {
        return mChildPaddingClient;
    }

    /**
     * The side padding of a tab's text.
     */
    public int getStartOriginPadding() {
        return (int) (ORIGIN_PADDING_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * The margin between two tabs (none here).
     */
    public int getSubTabItemMargin() {
        return 0;
    }

    /**
     * Whether the tab row is wider than this strip.
     */
    public boolean isOverScreen() {
        View child = getChildAt(0);
        return child != null && child.getMeasuredWidth() > getMeasuredWidth();
    }

    /**
     * Whether the row can scroll: it is wider than the strip less its padding.
     */
    public boolean canScroll() {
        View child = getChildAt(0);
        return child != null
                && getMeasuredWidth() < child.getMeasuredWidth() + getPaddingStart() + getPaddingEnd();
    }

    /**
     * Pads the tab views: the side padding of each tab, kept the same whether it is checked.
     */
    public class ChildPaddingClient {
        public void setHeadlinePadding(View view) {
            if (view != null) {
                view.setPadding(getStartOriginPadding(), 0, getFadingMargin(), 0);
            }
        }

        public void setPadding(View view, boolean isChecked) {
            if (view != null) {
                int padding = getStartOriginPadding() - getSubTabItemMargin();
                view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
            }
        }
    }
}
