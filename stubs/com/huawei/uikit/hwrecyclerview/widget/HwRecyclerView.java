/*
 * Stand-in for the UI kit's HwRecyclerView (com.huawei.uikit.hwrecyclerview.widget): an androidx
 * RecyclerView that reports over-scroll at its top to listeners and keeps a linked view.
 */

package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that, while over-scroll is enabled, tells its listeners how far it is pulled
 * down past its top during a drag, and whose flings can be switched off.
 */
public class HwRecyclerView extends RecyclerView {
    private final List<HwOnOverScrollListener> mOverScrollListeners = new ArrayList<>();
    private HwLinkedViewCallBack mLinkedViewCallBack;
    private OverScrollListener mOverScrollListener;
    private boolean mIsOverScrollEnabled = true;
    private boolean mIsPhysicalFlingEnabled = true;
    private boolean mIsOverScrolling = false;
    private float mOverScrollStartY;

    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enableOverScroll(boolean isEnabled) {
        mIsOverScrollEnabled = isEnabled;
        if (!isEnabled) {
            endOverScroll();
        }
    }

    /**
     * Switches the inertial scroll after a fling on or off; while off, a fling stops the list.
     */
    public void enablePhysicalFling(boolean isEnabled) {
        mIsPhysicalFlingEnabled = isEnabled;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return mIsPhysicalFlingEnabled && super.fling(velocityX, velocityY);
    }

    public void addOverScrollListener(HwOnOverScrollListener listener) {
        if (listener != null && !mOverScrollListeners.contains(listener)) {
            mOverScrollListeners.add(listener);
        }
    }

    /**
     * The one listener told of each over-scroll offset together with this view (null: none).
     */
    public void setOverScrollListener(OverScrollListener listener) {
        mOverScrollListener = listener;
    }

    public void setLinkedViewCallBack(HwLinkedViewCallBack callBack) {
        mLinkedViewCallBack = callBack;
    }

    public HwLinkedViewCallBack getLinkedViewCallBack() {
        return mLinkedViewCallBack;
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsOverScrollEnabled && event != null) {
            trackOverScroll(event);
        }
        return super.onTouchEvent(event);
    }

    private void trackOverScroll(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mIsOverScrolling && !canScrollVertically(-1)) {
                    mIsOverScrolling = true;
                    mOverScrollStartY = event.getY();
                    for (HwOnOverScrollListener listener : new ArrayList<>(mOverScrollListeners)) {
                        listener.onOverScrollStart();
                    }
                } else if (mIsOverScrolling) {
                    float offset = Math.max(0f, event.getY() - mOverScrollStartY);
                    for (HwOnOverScrollListener listener : new ArrayList<>(mOverScrollListeners)) {
                        listener.onOverScrolled(offset);
                    }
                    if (mOverScrollListener != null) {
                        mOverScrollListener.onOverScrolled(this, offset);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endOverScroll();
                break;
            default:
                break;
        }
    }

    private void endOverScroll() {
        if (!mIsOverScrolling) {
            return;
        }
        mIsOverScrolling = false;
        for (HwOnOverScrollListener listener : new ArrayList<>(mOverScrollListeners)) {
            listener.onOverScrollEnd();
        }
        if (mOverScrollListener != null) {
            mOverScrollListener.onOverScrolled(this, 0f);
        }
    }

    /**
     * Told how far the list is pulled past its top; 0 when the pull ends.
     */
    public interface OverScrollListener {
        void onOverScrolled(View view, float offset);
    }
}
