package com.huawei.multimedia.camerakit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Attaches the over-scroll bounce effect to lists.
 */
public final class ai {
    /**
     * Vertical lists.
     */
    public static final int ORIENTATION_VERTICAL = 0;

    /**
     * Horizontal lists.
     */
    public static final int ORIENTATION_HORIZONTAL = 1;

    private ai() {
    }

    /**
     * Attaches the effect to the list, moving along the given orientation.
     */
    public static ad a(final RecyclerView recyclerView, final int orientation) {
        final boolean vertical = orientation != ORIENTATION_HORIZONTAL;
        ak adapter = new ak() {
            @Override
            public View getView() {
                return recyclerView;
            }

            @Override
            public boolean isInAbsoluteStart() {
                return vertical ? !recyclerView.canScrollVertically(-1) : !recyclerView.canScrollHorizontally(-1);
            }

            @Override
            public boolean isInAbsoluteEnd() {
                return vertical ? !recyclerView.canScrollVertically(1) : !recyclerView.canScrollHorizontally(1);
            }
        };
        return new BounceDecor(adapter, vertical);
    }

    /**
     * Moves the view by a third of the drag past an end and animates it back on release.
     */
    static final class BounceDecor implements ad, View.OnTouchListener {
        private static final float RESISTANCE = 3f;

        private static final long BOUNCE_MS = 300;

        private final ak adapter;

        private final boolean vertical;

        private af listener;

        private float lastTouch = Float.NaN;

        private float offset = 0f;

        private int state = 0;

        private ValueAnimator bounce;

        BounceDecor(ak adapter, boolean vertical) {
            this.adapter = adapter;
            this.vertical = vertical;
            adapter.getView().setOnTouchListener(this);
            adapter.getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        @Override
        public void a(af newListener) {
            listener = newListener;
        }

        @Override
        public void detach() {
            if (bounce != null) {
                bounce.cancel();
            }
            adapter.getView().setOnTouchListener(null);
            adapter.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            setOffset(0f, 0);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float position = vertical ? event.getY() : event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (bounce != null && bounce.isRunning()) {
                        bounce.removeAllListeners();
                        bounce.cancel();
                    }
                    lastTouch = position;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    return onMove(position);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastTouch = Float.NaN;
                    if (offset != 0f) {
                        bounceBack();
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        private boolean onMove(float position) {
            if (Float.isNaN(lastTouch)) {
                lastTouch = position;
                return false;
            }
            float delta = (position - lastTouch) / RESISTANCE;
            lastTouch = position;
            float next = offset + delta;
            if (offset == 0f) {
                if (delta > 0 && adapter.isInAbsoluteStart()) {
                    setOffset(next, 1);
                    return true;
                }
                if (delta < 0 && adapter.isInAbsoluteEnd()) {
                    setOffset(next, 2);
                    return true;
                }
                return false;
            }
            // Moving back through the rest position ends the over-scroll.
            if ((offset > 0 && next <= 0) || (offset < 0 && next >= 0)) {
                setOffset(0f, 0);
            } else {
                setOffset(next, offset > 0 ? 1 : 2);
            }
            return true;
        }

        private void bounceBack() {
            bounce = ValueAnimator.ofFloat(offset, 0f).setDuration(BOUNCE_MS);
            bounce.addUpdateListener(animation -> setOffset((float) animation.getAnimatedValue(), 3));
            bounce.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setOffset(0f, 0);
                }
            });
            bounce.start();
        }

        private void setOffset(float newOffset, int newState) {
            offset = newOffset;
            state = newState;
            View view = adapter.getView();
            if (vertical) {
                view.setTranslationY(offset);
            } else {
                view.setTranslationX(offset);
            }
            if (listener != null) {
                listener.onOverScrollUpdate(this, state, offset);
            }
        }
    }
}
