/*
 * Fades a grid item's top frame in on a change and then holds it opaque for a second period,
 * skipping the item at mCurrentPosition and every change once a round has finished. animateChange
 * filters holders and passes the rest to animateChangeNormal, which cancels any set tracked for
 * the holder, resumes the fade or the hold where it stopped, and starts them through
 * startAnimator. That method records the holder in mAnimatorMap, which isRunning and the cancel
 * paths share. When the map empties, a posted task refreshes the adapter, detaches this animator
 * and sets mIsAnimated until setCurrentPosition clears it.
 */
package com.huawei.gallery.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.view.ui.CommonViewHolderBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GridItemSelectAnimator extends DefaultItemAnimator {
    private static final String TAG = LogTags.getAppTag(GridItemDeselectAnimator.class
            .getSimpleName());
    /**
     * Used for both the fade-in and the hold, so a full change lasts 300 ms.
     */
    private static final long ANIMATE_DURATION = 150;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    final Object mAnimatorLock = new Object();
    /**
     * Holder position that gets no change animation; starts at 0 and changes only through
     * setCurrentPosition.
     */
    private int mCurrentPosition = 0;
    Map<RecyclerView.ViewHolder, AnimatorInfo> mAnimatorMap = new ConcurrentHashMap<>();
    private AccelerateInterpolator mAccelerateInterpolator = new AccelerateInterpolator();
    private DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();
    /**
     * Set once a round has finished; while true, animateChange schedules nothing.
     */
    boolean mIsAnimated = false;

    public GridItemSelectAnimator(RecyclerView.Adapter adapter) {
        this(adapter, null);
    }

    public GridItemSelectAnimator(RecyclerView.Adapter adapter,
            RecyclerView recyclerView) {
        mAdapter = adapter;
        setChangeDuration(ANIMATE_DURATION);
        mRecyclerView = recyclerView;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder,
            RecyclerView.ViewHolder newHolder, ItemHolderInfo preInfo,
            ItemHolderInfo postInfo) {
        GalleryLog.debug(TAG, "animateChange.");
        // Returning false means nothing was scheduled, so RecyclerView expects no finish dispatch
        // for this holder.
        if (!(newHolder instanceof CommonViewHolderBase) || mIsAnimated) {
            return false;
        }
        final CommonViewHolderBase holder = (CommonViewHolderBase) newHolder;
        // With the default of 0 the holder at position 0 is skipped until setCurrentPosition picks
        // another.
        if (holder.position == mCurrentPosition) {
            return false;
        } else {
            return animateChangeNormal(oldHolder, newHolder, preInfo, postInfo);
        }
    }

    /**
     * animator is the fade-in and may be null; when present the hold plays after it. The holder is
     * mapped right after start, and the end listener unmaps it and dispatches the finish.
     */
    private void startAnimator(ObjectAnimator animator, ObjectAnimator holdAnimator,
            final RecyclerView.ViewHolder holder) {
        AnimatorSet animatorSet = new AnimatorSet();
        if (animator != null) {
            animatorSet.playSequentially(animator, holdAnimator);
        } else {
            animatorSet.play(holdAnimator);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                synchronized (mAnimatorLock) {
                    mAnimatorMap.remove(holder);
                }
                dispatchAnimationFinished(holder);
            }
        });
        animatorSet.start();
        AnimatorInfo info = new AnimatorInfo(animatorSet, animator, holdAnimator);
        synchronized (mAnimatorLock) {
            mAnimatorMap.put(holder, info);
        }
    }

    public boolean animateChangeNormal(RecyclerView.ViewHolder oldHolder,
            RecyclerView.ViewHolder newHolder, ItemHolderInfo preInfo, ItemHolderInfo postInfo) {
        GalleryLog.debug(TAG, "animateChangeNormal.");
        // Unlike the deselect animator, distinct or foreign holders get no default cross-fade
        // here; the change is simply not animated.
        if (!(oldHolder == newHolder && newHolder instanceof CommonViewHolderBase)) {
            return false;
        }
        View topFrameView = ((CommonViewHolderBase) newHolder).topFrame;
        if (topFrameView == null) {
            return false;
        }

        AnimatorInfo animatorInfo = mAnimatorMap.get(newHolder);
        boolean isRunning = false;
        long currentPlayTime = 0;
        // A tracked set is either in its fade or in its hold; the play time comes from whichever
        // part was active, read before cancel ends the old set and its listener removes the entry.
        if (animatorInfo != null) {
            if ((animatorInfo.fadeInAnimator != null) && animatorInfo.fadeInAnimator.isRunning()) {
                isRunning = true;
            }
            if (isRunning) {
                currentPlayTime = animatorInfo.fadeInAnimator.getCurrentPlayTime();
            } else {
                currentPlayTime = animatorInfo.holdAnimator.getCurrentPlayTime();
            }
            animatorInfo.animator.cancel();
        }

        ObjectAnimator objectAnimator = null;
        // The fade is rebuilt when nothing was tracked or the old fade was mid-way, e.g. 90 ms
        // into 150 ms is fraction 0.6, accelerated to 0.36, so alpha resumes at 0.36 and the hold
        // then plays in full.
        if (animatorInfo == null || isRunning) {
            objectAnimator = ObjectAnimator.ofFloat(topFrameView, View.ALPHA, 0f,
                    1f);
            objectAnimator.setInterpolator(mAccelerateInterpolator);
            objectAnimator.setDuration(getChangeDuration());
            if (animatorInfo != null) {
                objectAnimator.setCurrentPlayTime(currentPlayTime);
            }
        }

        // The hold keeps alpha at 1 for another change duration, so the finish is dispatched only
        // after it ends.
        ObjectAnimator holdAnimator = ObjectAnimator.ofFloat(topFrameView,
                View.ALPHA, 1f, 1f);
        holdAnimator.setInterpolator(mDecelerateInterpolator);
        holdAnimator.setDuration(getChangeDuration());
        // When the old run was already in its hold, no fade is rebuilt and the hold resumes, e.g.
        // from 40 ms, leaving 110 ms before the finish.
        if (animatorInfo != null && !isRunning) {
            holdAnimator.setCurrentPlayTime(currentPlayTime);
        }
        startAnimator(objectAnimator, holdAnimator, newHolder);
        return true;
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    private static class AnimatorInfo {
        Animator animator;
        /**
         * Null when a run was started directly in its hold.
         */
        ObjectAnimator fadeInAnimator;
        ObjectAnimator holdAnimator;

        AnimatorInfo(Animator animator, ObjectAnimator fadeInObjectAnimator,
                ObjectAnimator holdObjectAnimator) {
            this.animator = animator;
            this.fadeInAnimator = fadeInObjectAnimator;
            this.holdAnimator = holdObjectAnimator;
        }
    }

    @Override
    public void onAnimationFinished(RecyclerView.ViewHolder viewHolder) {
        GalleryLog.debug(TAG, "onAnimationFinished");
        // Posted only when the map is already empty at this finish, so the refresh runs after the
        // current RecyclerView callback has returned.
        if (mAnimatorMap.size() == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // A fade restarted since the post keeps the animator for its own end.
                    if (!mAnimatorMap.isEmpty()) {
                        return;
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mRecyclerView != null) {
                        mRecyclerView.setItemAnimator(null);
                    }
                    // Set even when the adapter or view has been dropped, so later changes stay
                    // unanimated until setCurrentPosition.
                    mIsAnimated = true;
                }
            });
        }
        super.onAnimationFinished(viewHolder);
    }

    @Override
    public boolean isRunning() {
        return !(mAnimatorMap.isEmpty());
    }

    /**
     * With a holder only that holder's set is cancelled; with null every tracked set is. Each
     * cancel runs the end listener, which removes its entry mid-iteration; the concurrent map
     * tolerates that and the lock is re-entered on the same thread.
     */
    private void cancelAnimator(RecyclerView.ViewHolder holder) {
        if (mAnimatorMap.size() == 0) {
            return;
        }
        synchronized (mAnimatorLock) {
            AnimatorInfo animatorInfo;
            for (Map.Entry<RecyclerView.ViewHolder, AnimatorInfo> entry : mAnimatorMap.entrySet()) {
                if (holder != null) {
                    if (holder == entry.getKey()) {
                        animatorInfo = entry.getValue();
                    } else {
                        continue;
                    }
                } else {
                    animatorInfo = entry.getValue();
                }

                if (animatorInfo != null) {
                    animatorInfo.animator.cancel();
                }
            }
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        super.endAnimation(item);
        GalleryLog.debug(TAG, "endAnimation item.");
        cancelAnimator(item);
    }

    @Override
    public void endAnimations() {
        super.endAnimations();
        GalleryLog.debug(TAG, "endAnimations.");
        cancelAnimator(null);
    }

    /**
     * Choosing a new position also clears mIsAnimated, so animateChange works again for the next
     * round.
     */
    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
        mIsAnimated = false;
    }

    /**
     * A task posted before this still runs, skipping the refresh and detach but setting
     * mIsAnimated.
     */
    public void onDestroy() {
        mAdapter = null;
        mRecyclerView = null;
        mAnimatorMap.clear();
    }
}
