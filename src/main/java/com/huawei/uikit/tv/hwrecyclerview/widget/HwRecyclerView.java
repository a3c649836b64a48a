/*
 * Extends the base recycler view for TV remote navigation and optional divider drawing. The
 * constructor reads item, header and footer drawables from styled attributes. When a
 * LinearLayoutManager is set and an item drawable exists, setLayoutManager adds a vertical divider
 * decoration built from those drawables; each such call adds one more decoration. On a non-DOWN
 * D-pad key event in a vertically scrolling layout, dispatchKeyEvent smooth-scrolls so the focused
 * child stays clear of the vertical fading edges, then passes the event on.
 */
package com.huawei.uikit.tv.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.uikit.tv.hwrecyclerview.R;

/**
 * 自定义RecyclerView
 *
 */
public class HwRecyclerView extends com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView {
    /**
     * Log tag, used only for the null-event warning in dispatchKeyEvent.
     */
    private static final String TAG = "HwRecyclerView";

    /**
     * Only its intrinsic height is used, as the top gap above adapter position 0; it is never
     * drawn.
     */
    private Drawable headerDrawable;

    /**
     * Gives both the bottom gap under each item and the divider drawn there; if null,
     * setLayoutManager adds no decoration.
     */
    private Drawable itemDrawable;

    /**
     * Only its intrinsic height is used, as the bottom gap under the last adapter position,
     * replacing the item gap there.
     */
    private Drawable footerDrawable;

    public HwRecyclerView(Context context) {
        this(context, null);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        // Falls back to the base library's default style attribute so theme styling still applies.
        this(context, attrs, com.huawei.uikit.hwrecyclerview.R.attr.hwRecyclerViewStyle);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(super.getContext(),attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle){
        // Missing attributes yield null drawables; the TypedArray must be recycled once the three
        // values are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.HwRecyclerView, defStyle, R.style.Widget_Emui_HwRecyclerView);
        itemDrawable = typedArray.getDrawable(R.styleable.HwRecyclerView_hwRecyclerViewItemDecoration);
        headerDrawable = typedArray.getDrawable(R.styleable.HwRecyclerView_hwRecyclerViewHeaderDecoration);
        footerDrawable = typedArray.getDrawable(R.styleable.HwRecyclerView_hwRecyclerViewFooterDecoration);
        typedArray.recycle();
    }

    /**
     * 分发key事件
     *
     * @param event remote control class
     *
     * @return 事件是否被消费
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event is reported as not consumed.
        if (event == null) {
            Log.w(TAG, "dispatchKeyEvent : event is null");
            return false;
        }

        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return super.dispatchKeyEvent(event);
        }

        // With no focused child there is nothing to keep in view, so the event is passed on
        // unchanged.
        View focus = layoutManager.getFocusedChild();
        if (focus == null) {
            return super.dispatchKeyEvent(event);
        }

        // Left and right keys also trigger the vertical adjustment, but only when the layout
        // scrolls vertically.
        if (isScrollKeyEvent(event.getKeyCode(), event.getAction())
                && layoutManager.canScrollVertically()) {
            // View top under pagination
            int top = focus.getTop();

            // View bottom under pagination
            int bottom = focus.getBottom();
            // The vertical scroll extent stands in for the visible height here. Example: extent
            // 1000, child bottom 980, fade length 40 gives distance 20 and a scroll of 40 - 20 =
            // 20 pixels downward.
            int distanceToBottom = computeVerticalScrollExtent() - bottom;

            // RecyclerView fading edge length
            int fadeLength = getVerticalFadingEdgeLength();

            // View can selected completely
            if (fadeLength - top > 0) {
                // Example: fade 40, top 10 scrolls by -30, moving content down so the child top
                // ends 40 pixels below the edge.
                smoothScrollBy(0, top - fadeLength);
            }

            // View can selected completely
            if (fadeLength - distanceToBottom > 0) {
                smoothScrollBy(0, fadeLength - distanceToBottom);
            }

            // continue event
            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 判断是否为滚动key
     *
     * @param keyCode remote control value
     * @param action  remote control event
     *
     * @return 是否为滚动key
     */
    private boolean isScrollKeyEvent(int keyCode, int action) {
        // Key-down is excluded, so the adjustment runs on key-up, after focus has already moved to
        // the new child.
        if (action == KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置布局管理器
     *
     * @param layout 布局管理器对象
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The divider orientation is always VERTICAL, whatever orientation the linear manager
        // uses.
        if (layout instanceof LinearLayoutManager) {
            if (itemDrawable != null) {
                addItemDecoration(new DividerItemDecoration(itemDrawable, headerDrawable, footerDrawable,
                        LinearLayoutManager.VERTICAL));
            }
        }
    }

    /**
     * Reserves space for and draws a divider under each child, with special gaps for the first and
     * last adapter positions.
     */
    private static class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable itemDrawable;
        private Drawable headerDrawable;
        private Drawable footerDrawable;
        private int orientation;

        private DividerItemDecoration(Drawable itemDrawable, Drawable headerDrawable, Drawable footerDrawable, int orientation) {
            this.itemDrawable = itemDrawable;
            this.headerDrawable = headerDrawable;
            this.footerDrawable = footerDrawable;
            this.orientation = orientation;
        }

        /**
         * Example with item height 2, header 8, footer 10: position 0 gets top 8 and bottom 2,
         * middle items get bottom 2, and the last item gets bottom 10.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (itemDrawable != null){
                outRect.bottom = itemDrawable.getIntrinsicHeight();
            }
            if(parent.getChildAdapterPosition(view) == 0 && headerDrawable != null){
                outRect.top = headerDrawable.getIntrinsicHeight();
            }
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            // Assigning rather than adding means the footer height replaces the item gap on the
            // last item.
            if(layoutManager != null && layoutManager.getItemCount() - 1 == parent.getChildAdapterPosition(view) && footerDrawable != null){
                outRect.bottom = footerDrawable.getIntrinsicHeight();
            }
        }

        /**
         * The three-argument onDraw of ItemDecoration delegates to this overload by default.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                drawVertical(c, parent);
            }
        }

        private void drawVertical(Canvas c, RecyclerView parent) {
            // The divider spans the padded width of the parent.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            if (itemDrawable == null) {
                return;
            }
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                // A null child ends the loop, so no later children get dividers.
                if (child == null) {
                    break;
                }
                if (child.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The divider is drawn just below each child's bottom margin, one item height
                    // tall, including under the last child, whose reserved gap is the footer
                    // height.
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + itemDrawable.getIntrinsicHeight();
                    itemDrawable.setBounds(left, top, right, bottom);
                    itemDrawable.draw(c);
                }
            }
        }
    }
}
