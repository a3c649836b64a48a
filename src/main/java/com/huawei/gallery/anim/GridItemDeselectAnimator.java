/*
 * Fades each grid item's top frame from opaque to clear when RecyclerView reports an add or a
 * same-holder change, then hands the list back to the adapter once every fade has ended.
 * animateAdd and animateChange both cancel any set already tracked for the holder, resume the fade
 * where it stopped, and start it through startAnimator, which keeps the holder in mAnimatorMap
 * while it runs. isRunning, cancelAnimator and the finish callback all read that shared map. When
 * it empties, a posted task refreshes the adapter and detaches this animator from the
 * RecyclerView.
 */
package com.huawei.gallery.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.view.ui.CommonViewHolderBase;
import com.huawei.photos.R;
import com.huawei.util.SystemPropertiesManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GridItemDeselectAnimator extends DefaultItemAnimator {
    private static final long ANIMATE_DURATION = 150;
    /**
     * Lite products shorten only the change fade to 100 ms; add fades keep 150 ms.
     */
    private static final long ANIMATE_DURATION_LITE = 100;
    private static final String TAG = LogTags.getAppTag(GridItemDeselectAnimator.class.getSimpleName());
    /**
     * Set only by the two-argument constructor; while it is null the animator is never detached
     * after the last fade.
     */
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    /**
     * Guards the puts and removes done by listeners and the cancel loop; single reads such as get
     * and isEmpty rely on the concurrent map alone.
     */
    final Object mAnimatorLock = new Object();
    /**
     * One entry per holder whose set is active; an empty map is what isRunning reports as idle and
     * what lets the final adapter refresh run.
     */
    Map<RecyclerView.ViewHolder, AnimatorInfo> mAnimatorMap = new ConcurrentHashMap<>();
    private AccelerateInterpolator mAccelerateInterpolator = new AccelerateInterpolator();

    public GridItemDeselectAnimator(RecyclerView.Adapter adapter) {
        this(adapter, null);
    }

    public GridItemDeselectAnimator(RecyclerView.Adapter adapter, RecyclerView recyclerView) {
        mAdapter = adapter;
        setAddDuration(ANIMATE_DURATION);
        if (SystemPropertiesManager.getInstance().isLiteProduct() || GalleryUtils.PRODUCT_LITE_ANIMATION) {
            setChangeDuration(ANIMATE_DURATION_LITE);
        } else {
            setChangeDuration(ANIMATE_DURATION);
        }
        mRecyclerView = recyclerView;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
        GalleryLog.debug(TAG, "animateAdd");
        // Returning false tells RecyclerView that nothing was scheduled, so it waits for no finish
        // dispatch for this holder.
        if (!(viewHolder instanceof CommonViewHolderBase)) {
            return false;
        }
        View topFrameView = ((CommonViewHolderBase) viewHolder).topFrame;
        if (topFrameView == null) {
            return false;
        }

        // The checkbox and preview button inside the frame are made visible on every add, whatever
        // state the recycled view was in; either may be absent from the layout.
        View recycledCheckBox = topFrameView.findViewById(R.id.id_recycle_checkbox);
        View recycledPreviewBtn = topFrameView.findViewById(R.id.id_item_preview_btn);
        if (recycledCheckBox != null) {
            recycledCheckBox.setVisibility(View.VISIBLE);
        }
        if (recycledPreviewBtn != null) {
            recycledPreviewBtn.setVisibility(View.VISIBLE);
        }

        // The running flag and play time are read before cancel, because cancelling ends the old
        // set and its end listener then removes the entry and dispatches the finish for the old
        // run.
        AnimatorInfo animatorInfo = mAnimatorMap.get(viewHolder);
        boolean isRunning = false;
        long currentPlayTime = 0;
        if (animatorInfo != null) {
            ObjectAnimator objectAnimator = animatorInfo.objectAnimator;
            if (objectAnimator != null) {
                isRunning = objectAnimator.isRunning();
                currentPlayTime = objectAnimator.getCurrentPlayTime();
            }
            animatorInfo.animator.cancel();
        }
        // A new fade is built when nothing was tracked or the old fade was mid-way; seeking to the
        // old play time continues it, e.g. 60 ms into 150 ms is fraction 0.4, which the accelerate
        // curve maps to 0.16, so alpha resumes at 0.84 instead of jumping back to 1.
        if (animatorInfo == null || isRunning) {
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofFloat(topFrameView, View.ALPHA, 1f, 0f);
            objectAnimator.setInterpolator(mAccelerateInterpolator);
            objectAnimator.setDuration(getAddDuration());
            if (animatorInfo != null) {
                objectAnimator.setCurrentPlayTime(currentPlayTime);
            }
            startAnimator(objectAnimator, viewHolder);
        } else {
            startAnimator(null, viewHolder);
        }
        return true;
    }

    /**
     * objectAnimator may be null. The holder is mapped from the start listener and unmapped in the
     * end listener, which also dispatches the finish RecyclerView waits for; cancel reaches the
     * same end listener.
     */
    private void startAnimator(ObjectAnimator objectAnimator, final RecyclerView.ViewHolder holder) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        final AnimatorInfo info = new AnimatorInfo(animatorSet, objectAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                synchronized (mAnimatorLock) {
                    mAnimatorMap.put(holder, info);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                synchronized (mAnimatorLock) {
                    mAnimatorMap.remove(holder);
                }
                dispatchAnimationFinished(holder);
            }
        });
        animatorSet.start();
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder,
            final RecyclerView.ViewHolder newHolder, ItemHolderInfo preInfo,
            ItemHolderInfo postInfo) {

        // Changes between two different holders, or for holders of another class, fall back to the
        // default cross-fade.
        if (!(oldHolder == newHolder && newHolder instanceof CommonViewHolderBase)) {
            return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
        }

        View topFrameView = ((CommonViewHolderBase) newHolder).topFrame;
        if (topFrameView == null) {
            return false;
        }

        AnimatorInfo animatorInfo = mAnimatorMap.get(newHolder);
        boolean isRunning = false;
        long currentPlayTime = 0;
        if (animatorInfo != null) {
            ObjectAnimator objectAnimator = animatorInfo.objectAnimator;
            if (objectAnimator != null) {
                isRunning = objectAnimator.isRunning();
                currentPlayTime = objectAnimator.getCurrentPlayTime();
            }
            animatorInfo.animator.cancel();
        }

        // Same resume rule as animateAdd but timed by the change duration, e.g. on lite products
        // 50 ms into 100 ms is fraction 0.5, accelerated to 0.25, so alpha resumes at 0.75.
        if (animatorInfo == null || isRunning) {
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofFloat(topFrameView, View.ALPHA, 1f, 0f);
            objectAnimator.setInterpolator(mAccelerateInterpolator);
            objectAnimator.setDuration(getChangeDuration());
            if (animatorInfo != null) {
                objectAnimator.setCurrentPlayTime(currentPlayTime);
            }
            startAnimator(objectAnimator, newHolder);
        } else {
            startAnimator(null, newHolder);
        }
        return true;
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    @Override
    public void onAnimationFinished(RecyclerView.ViewHolder viewHolder) {
        GalleryLog.debug(TAG, "onAnimationFinished");
        // The refresh is posted rather than run here, so it happens after this RecyclerView
        // callback has returned.
        if (mAnimatorMap.size() == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the task runs because a fade may have started after the
                    // post, or onDestroy may have dropped the adapter.
                    if (mAdapter == null || !mAnimatorMap.isEmpty()) {
                        return;
                    }
                    mAdapter.notifyDataSetChanged();
                    if (mRecyclerView != null) {
                        // Removing the item animator means this instance serves a single round of
                        // deselect fades.
                        mRecyclerView.setItemAnimator(null);
                    }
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
     * cancel runs the end listener, which removes its entry during iteration; the concurrent map's
     * iterator tolerates that, and the listener's synchronized block re-enters the lock this
     * thread already holds.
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
        GalleryLog.debug(TAG, "onAnimationFinished item.");
        // The default animator's pending work is ended first by the super call, then this class's
        // fade sets.
        cancelAnimator(item);
    }

    @Override
    public void endAnimations() {
        super.endAnimations();
        GalleryLog.debug(TAG, "endAnimations");
        cancelAnimator(null);
    }

    /**
     * After this a posted refresh finds a null adapter and returns without touching the list.
     */
    public void onDestroy() {
        mAdapter = null;
        mRecyclerView = null;
        mAnimatorMap.clear();
    }

    /**
     * animator is kept for cancelling; objectAnimator, null for a set with no fade, is kept for
     * reading how far the fade had run.
     */
    static class AnimatorInfo {
        Animator animator;
        ObjectAnimator objectAnimator;

        AnimatorInfo(Animator animator, ObjectAnimator objectAnimator) {
            this.animator = animator;
            this.objectAnimator = objectAnimator;
        }
    }
}
