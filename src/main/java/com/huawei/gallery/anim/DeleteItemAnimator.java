package com.huawei.gallery.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator of a grid whose items were deleted. The remaining items close the gaps: an item
 * that stays in its row slides there as usual, but one that moves up to the end of an earlier row
 * leaves its row by the left edge and comes back into the new row from the right edge
 * (DeleteItemInterpolator), instead of crossing the grid diagonally. Such moves start once the
 * removals have run.
 */
public class DeleteItemAnimator extends DefaultItemAnimator {
    private static final String TAG = LogTags.getAppTag("DeleteItemAnimator");

    private final List<WrapMove> mPendingWrapMoves = new ArrayList<>();

    private final List<RecyclerView.ViewHolder> mRunningWrapMoves = new ArrayList<>();

    private boolean mHasPendingRemovals;

    private final List<ItemAnimatorFinishedListener> mForcedFinishListeners = new ArrayList<>();

    /**
     * Tells the listener once all animations, including those queued but not yet started, have
     * finished. Unlike isRunning(listener), it waits even when nothing runs yet.
     */
    public void forceAddFinishLister(ItemAnimatorFinishedListener listener) {
        if (listener != null && !mForcedFinishListeners.contains(listener)) {
            mForcedFinishListeners.add(listener);
        }
    }

    @Override
    public void onAnimationFinished(RecyclerView.ViewHolder holder) {
        super.onAnimationFinished(holder);
        if (!mForcedFinishListeners.isEmpty()) {
            // The animator's own bookkeeping of this holder ends after this call: check after it.
            holder.itemView.post(this::dispatchForcedFinishIfDone);
        }
    }

    private void dispatchForcedFinishIfDone() {
        if (isRunning() || mForcedFinishListeners.isEmpty()) {
            return;
        }
        List<ItemAnimatorFinishedListener> listeners = new ArrayList<>(mForcedFinishListeners);
        mForcedFinishListeners.clear();
        for (ItemAnimatorFinishedListener listener : listeners) {
            listener.onAnimationsFinished();
        }
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        mHasPendingRemovals = true;
        return super.animateRemove(holder);
    }

    /**
     * A move up to an earlier row and to the right is a wrap move; any other move is the default
     * straight one.
     */
    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        if (toY >= fromY || toX <= fromX) {
            return super.animateMove(holder, fromX, fromY, toX, toY);
        }
        View view = holder.itemView;
        int startX = fromX + (int) view.getTranslationX();
        int startY = fromY + (int) view.getTranslationY();
        endAnimation(holder);
        view.setTranslationX(startX - toX);
        view.setTranslationY(startY - toY);
        mPendingWrapMoves.add(new WrapMove(holder, startX, startY, toX, toY));
        return true;
    }

    @Override
    public void runPendingAnimations() {
        boolean hasRemovals = mHasPendingRemovals;
        mHasPendingRemovals = false;
        super.runPendingAnimations();
        if (mPendingWrapMoves.isEmpty()) {
            return;
        }
        long delay = hasRemovals ? getRemoveDuration() : 0L;
        List<WrapMove> moves = new ArrayList<>(mPendingWrapMoves);
        mPendingWrapMoves.clear();
        for (WrapMove move : moves) {
            startWrapMove(move, delay);
        }
    }

    private void startWrapMove(WrapMove move, long delay) {
        final RecyclerView.ViewHolder holder = move.holder;
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        mRunningWrapMoves.add(holder);
        animation.translationX(0)
                .setInterpolator(new DeleteItemInterpolator(view, move.fromX, move.fromY, move.toX, move.toY))
                .setDuration(getMoveDuration())
                .setStartDelay(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchMoveStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        view.setTranslationX(0);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animation.setListener(null);
                        view.setTranslationY(0);
                        mRunningWrapMoves.remove(holder);
                        dispatchMoveFinished(holder);
                        if (!isRunning()) {
                            dispatchAnimationsFinished();
                        }
                    }
                })
                .start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        for (int i = mPendingWrapMoves.size() - 1; i >= 0; i--) {
            if (mPendingWrapMoves.get(i).holder == holder) {
                mPendingWrapMoves.remove(i);
                holder.itemView.setTranslationX(0);
                holder.itemView.setTranslationY(0);
                dispatchMoveFinished(holder);
            }
        }
        if (mRunningWrapMoves.contains(holder)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (WrapMove move : new ArrayList<>(mPendingWrapMoves)) {
            endAnimation(move.holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunningWrapMoves)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return super.isRunning() || !mPendingWrapMoves.isEmpty() || !mRunningWrapMoves.isEmpty();
    }

    /**
     * A wrap move waiting for runPendingAnimations, from where the item was drawn.
     */
    private static final class WrapMove {
        final RecyclerView.ViewHolder holder;
        final int fromX;
        final int fromY;
        final int toX;
        final int toY;

        WrapMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
            GalleryLog.debug(TAG, "wrap move from " + fromX + "," + fromY + " to " + toX + "," + toY);
        }
    }
}
