/*
 * Search bar that slides out of view on positive scroll deltas and back in on negative ones. It
 * draws itself translated upward by a drag offset, mTotalDragValue, which runs from 0 (fully
 * shown) to its laid-out height (fully hidden). As a fast-scroll observer it gets per-step deltas
 * through onScrollby and state changes through onScrollStateChanged. When scrolling stops, the
 * sign of the last delta picks an animated show or hide, and each movement is mirrored to an
 * optional AnimationFollower. Animations are FloatAnimations advanced in onDraw, which keeps
 * invalidating until they finish and then snaps the offset to an end.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.android.gallery3d.anim.FloatAnimation;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.editor.animation.EditorAnimation;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.view.ui.fastscroller.BaseFastScroller;

public class SearchView extends FrameLayout implements BaseFastScroller.FastScrollObserver {
    private static final int DELAY_TIME = 800;
    private static final int DURATION = 500;
    public static final int HIDE = 1;
    private static final String TAG = "SearchView";
    public static final int SEARCH_VIEW_HEIGHT = GalleryUtils.dpToPixel(56);
    private FloatAnimation mAnimation;
    /**
     * Laid-out height, which is 0 until onLayout runs. Show and hide do nothing while it is 0, and
     * it caps the drag offset.
     */
    private int mHeight = 0;
    /**
     * Whether the bar counts as shown. Touches are refused while this is false.
     */
    private boolean mIsShow = true;
    boolean isOnclick = true;
    /**
     * Holds only the most recent scroll delta, which is read when scrolling stops to pick the
     * direction.
     */
    private int mMoveDy;
    /**
     * Always present, so callers need no null check. It forwards to whatever follower was set, or
     * does nothing if none was.
     */
    private final FollowerWrapper mFollower = new FollowerWrapper();
    private long mStartAnimatorTime = 0;
    private int mStatus = 0;
    /**
     * Upward offset in pixels, kept within 0..mHeight.
     */
    private int mTotalDragValue = 0;

    private static class FollowerWrapper implements AnimationFollower {
        private AnimationFollower mFollower;

        FollowerWrapper() {
        }

        void setFollower(AnimationFollower follower) {
            this.mFollower = follower;
        }

        @Override
        public void scrollBy(float scale) {
            if (this.mFollower != null) {
                this.mFollower.scrollBy(scale);
            }
        }

        @Override
        public void show() {
            if (this.mFollower != null) {
                this.mFollower.show();
            }
        }

        @Override
        public void showAnimation(int duration, int delay, Interpolator interpolator) {
            if (this.mFollower != null) {
                this.mFollower.showAnimation(duration, delay, interpolator);
            }
        }

        @Override
        public void hide() {
            if (this.mFollower != null) {
                this.mFollower.hide();
            }
        }

        @Override
        public void hideAnimation(int duration, int delay, Interpolator interpolator) {
            if (this.mFollower != null) {
                this.mFollower.hideAnimation(duration, delay, interpolator);
            }
        }

        @Override
        public void stop() {
            if (this.mFollower != null) {
                this.mFollower.stop();
            }
        }
    }

    public interface AnimationFollower {
        void hide();

        void hideAnimation(int duration, int delay, Interpolator interpolator);

        void scrollBy(float scale);

        void show();

        void showAnimation(int duration, int delay, Interpolator interpolator);

        void stop();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default. Without this, the translation done in onDraw would
        // never run.
        setWillNotDraw(false);
    }

    public void setFollower(AnimationFollower follower) {
        this.mFollower.setFollower(follower);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.mHeight = getHeight();
    }

    public void initialize() {
        setOnClickListener(new OnClickListener() {

            public void onClick(final View view) {
                GalleryLog.debug(SearchView.TAG, "onClick");
                // Clicks inside the blocking window skip opening search but are still reported
                // below.
                if (SearchView.this.isOnclick) {
                    try {
                        SearchFeatureWrapper.getInstanceInAppProcess(SearchView.this.getContext()).startSearchMainActivity(SearchView.this.getContext());
                        SearchView.this.isOnclick = false;
                        // Block repeated clicks for a short while after opening search
                        view.postDelayed(new Runnable() {
                            public void run() {
                                SearchView.this.isOnclick = true;
                            }
                        }, 800);
                    } catch (Exception e) {
                        GalleryLog.debug(SearchView.TAG, "search view initialize has some error");
                    }
                }
                // Reports the distributed device count when distributed share is supported,
                // otherwise 0.
                ReportToBigDataUtils.reportSearch(DistributeSharePolicy.isSupportDistributeShare() ? ListUtil.size(DistributedDeviceFactory.getInstance().getDeviceList()) : 0);
            }
        });
    }

    // Clamps the drag offset to [0, mHeight]
    private int checkRange(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > this.mHeight) {
            return this.mHeight;
        }
        return value;
    }

    public void onScrollby(int dy) {
        // The offset is clamped, but the follower receives the raw, unclamped dy.
        this.mTotalDragValue += dy;
        this.mMoveDy = dy;
        this.mTotalDragValue = checkRange(this.mTotalDragValue);
        this.mFollower.scrollBy((float) dy);
        invalidate();
    }

    public void onScrollStateChanged(View view, int status) {
        this.mStatus = status;
        // Only status 0 acts. A negative last delta shows the bar, a positive one hides it, and
        // zero means there was no drag since the last stop.
        if (status == 0) {
            if (this.mMoveDy < 0) {
                show(true);
                if (AccessibilityUtils.isTouchExplorationEnabled(getContext())) {
                    // Importance 1 or 2 is set on the passed view only when touch exploration is
                    // on.
                    AccessibilityUtils.setViewImportance(view, 1);
                }
            } else if (this.mMoveDy > 0) {
                hide(true);
                if (AccessibilityUtils.isTouchExplorationEnabled(getContext())) {
                    AccessibilityUtils.setViewImportance(view, 2);
                }
            } else {
                GalleryLog.debug(TAG, "not trigger by scrolled");
            }
            // Reset so that a later status 0 with no new scroll changes nothing.
            this.mMoveDy = 0;
            return;
        }
        GalleryLog.debug(TAG, "searchView other ScrollStateChange " + status);
    }

    public void startAnime(boolean isShow, int originPosition, int targetDuration, int delayTime) {
        // The previous animation is force-stopped first, so only one runs at a time.
        stopLastAnimation();
        if (isShow) {
            // Animates the offset from originPosition to 0 to show, or to mHeight to hide.
            this.mAnimation = new FloatAnimation((float) originPosition, 0.0f, targetDuration);
        } else {
            this.mAnimation = new FloatAnimation((float) originPosition, (float) this.mHeight, targetDuration);
        }
        this.mAnimation.setInterpolator(EditorAnimation.INTER_POLATOR);
        this.mAnimation.setDelay(delayTime);
        this.mAnimation.start();
        this.mStartAnimatorTime = System.currentTimeMillis();
        // mIsShow is set again when the animation ends. Show and hide have already set it before
        // starting.
        this.mAnimation.setAnimationListener(() -> this.mIsShow = isShow);
        invalidate();
    }

    private void stopLastAnimation() {
        if (this.mAnimation != null) {
            this.mAnimation.forceStop();
            this.mAnimation = null;
        }
    }

    public long getAnimatorLeftTime() {
        if (this.mAnimation != null) {
            // Counts 500 ms from the start time, so the result turns negative once that passes. It
            // returns 0 after onDraw has dropped the animation.
            return (this.mStartAnimatorTime + 500) - System.currentTimeMillis();
        }
        return 0;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A hidden bar takes no touches. While shown, the event goes to this view's own
        // onTouchEvent, which lets the click listener fire, rather than to its children.
        if (this.mIsShow) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    protected void onDraw(Canvas canvas) {
        canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight());
        if (this.mAnimation != null) {
            this.mAnimation.calculate(System.currentTimeMillis());
            // The negative translate moves content up by the animated offset. That value also
            // becomes the drag offset, so a later drag continues from it.
            canvas.translate(0.0f, -this.mAnimation.get());
            this.mTotalDragValue = (int) this.mAnimation.get();
            if (!this.mAnimation.isActive()) {
                this.mAnimation = null;
                // On finish, the offset snaps to the exact end that matches mIsShow, dropping any
                // rounding from the int cast.
                this.mTotalDragValue = this.mIsShow ? 0 : this.mHeight;
            }
            super.onDraw(canvas);
            // Keeps requesting frames until the animation is gone.
            invalidate();
            return;
        }
        canvas.translate(0.0f, (float) (-this.mTotalDragValue));
        super.onDraw(canvas);
        // Only the exact ends update mIsShow. A partial offset keeps the last state.
        if (this.mTotalDragValue == 0) {
            this.mIsShow = true;
        }
        if (this.mTotalDragValue == this.mHeight) {
            this.mIsShow = false;
        }
    }

    public void notifyScrollToTop() {
        // show(false) already posts a follower show. This extra post runs even when show returns
        // early because mHeight is still 0.
        show(false);
        post(new Runnable() {
            public void run() {
                SearchView.this.mFollower.show();
            }
        });
    }

    public void show(boolean anim) {
        if (this.mHeight == 0) {
            GalleryLog.debug(TAG, "show : height is 0");
            return;
        }
        this.mIsShow = true;
        if (anim) {
            // Time scales with the distance left to 0. With mHeight 200 and offset 50, 50*500/200
            // gives 125 ms.
            int duration = (this.mTotalDragValue * DURATION) / this.mHeight;
            this.mFollower.showAnimation(duration, 0, EditorAnimation.INTER_POLATOR);
            startAnime(true, this.mTotalDragValue, duration, 0);
            return;
        }
        stopLastAnimation();
        this.mTotalDragValue = 0;
        invalidate();
        // The follower show is queued on this view rather than run inline.
        post(new Runnable() {
            public void run() {
                SearchView.this.mFollower.show();
            }
        });
    }

    public void hide(boolean anim) {
        if (this.mHeight == 0) {
            GalleryLog.debug(TAG, "hide : height is 0");
            return;
        }
        this.mIsShow = false;
        if (anim) {
            // The distance left is mHeight minus the offset. With mHeight 200 and offset 50,
            // 150*500/200 gives 375 ms.
            final int duration = ((this.mHeight - this.mTotalDragValue) * DURATION) / this.mHeight;
            this.mFollower.hideAnimation(duration, 0, EditorAnimation.INTER_POLATOR);
            startAnime(false, this.mTotalDragValue, duration, 0);
            return;
        }
        stopLastAnimation();
        this.mTotalDragValue = this.mHeight;
        invalidate();
        post(new Runnable() {
            public void run() {
                SearchView.this.mFollower.hide();
            }
        });
    }

    public boolean isSearchViewShow() {
        return this.mIsShow;
    }
}
