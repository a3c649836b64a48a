/*
 * A RecyclerView that damps horizontal fling speed and listens to its own touches. When the list
 * cannot scroll in at least one horizontal direction, it stops the parent from intercepting and
 * reports moves and releases to a DragCallback. Otherwise a press schedules a delayed message on
 * the main looper, which the companion handler turns into a pause. A later release or cancel
 * resumes and clears that state.
 */
package com.huawei.himovie.fastpreviewframe.impl.localframe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.himovie.fastpreviewframe.abilityutils.LoggerEx;

import unnamed.DragCallback;

public class LocalFrameRecyclerView extends RecyclerView implements View.OnTouchListener {
    private final Handler longPressHandler;
    /**
     * Set to true by the handler when the delayed message fires, read on release to decide whether
     * to resume, and cleared by resetLongPress.
     */
    boolean longPressing;
    private DragCallback longPressPauseListener;

    public void setLongPressPauseListener(DragCallback listener) {
        this.longPressPauseListener = listener;
    }

    public LocalFrameRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.longPressHandler = new LocalFrameRecyclerViewLongPressHandler(this, Looper.getMainLooper());
        this.setOnTouchListener(this);
    }

    public LocalFrameRecyclerView(final Context context) {
        this(context, null);
    }

    public LocalFrameRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Slows down horizontal flings
    public boolean fling(final int velocityX, final int velocityY) {
        // Only the X velocity is scaled, and the cast truncates: a velocityX of 999 becomes
        // 449.55, then 449.
        return super.fling((int) (velocityX * 0.45f), velocityY);
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        // True when the list sits at either horizontal edge or cannot scroll at all; in this
        // branch a press never starts the long-press timer.
        if (!this.canScrollHorizontally(-1) || !this.canScrollHorizontally(1)) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
            // Action 2 is ACTION_MOVE, so every move at an edge calls onDrag when a listener is
            // set.
            if (2 == motionEvent.getAction() && this.longPressPauseListener != null) {
                this.longPressPauseListener.onDrag();
            } else if (1 == motionEvent.getAction() || 3 == motionEvent.getAction()) {
                if (this.longPressPauseListener != null) {
                    this.longPressPauseListener.onResume();
                }
                this.resetLongPress();
            }
            return super.onTouchEvent(motionEvent);
        }
        final int action = motionEvent.getAction();
        // Action 0 is ACTION_DOWN; only in the scrollable case does it start the 300 ms timer.
        if (action == 0) {
            this.scheduleLongPress();
            return super.onTouchEvent(motionEvent);
        }
        if (action != 1 && action != 3) {
            return super.onTouchEvent(motionEvent);
        }
        // Resume is sent only if the timer already fired; a tap shorter than 300 ms just removes
        // the pending message.
        if (this.longPressing) {
            this.notifyLongPressPause(false);
        }
        this.resetLongPress();
        return false;
    }

    private void scheduleLongPress() {
        // Code 1000 must match what the handler checks and what resetLongPress removes.
        this.longPressHandler.sendEmptyMessageDelayed(1000, 300L);
    }

    /**
     * Package-private so the handler can call it; without a listener it returns without logging.
     */
    final void notifyLongPressPause(final boolean toPause) {
        if (this.longPressPauseListener == null) {
            return;
        }
        LoggerEx.i("<PREVIEW><FRAME>LocalFrameRecyclerView", "onLongPressToPause, toPause:" + toPause);
        if (toPause) {
            this.longPressPauseListener.onPause();
        } else {
            this.longPressPauseListener.onResume();
        }
    }

    public void resetLongPress() {
        this.longPressing = false;
        this.longPressHandler.removeMessages(1000);
    }
}
