/*
 * A RecyclerView that, when its styled attribute enables playback, runs a PlayerHandler on its own
 * HandlerThread and forwards lifecycle calls, video callbacks and scroll events to it. The flag is
 * read from XML in the two- and three-argument constructors before init creates the scroll
 * listener, thread and handler. Every forwarding method checks both the flag and the handler, so
 * without them each call does nothing. Each scroll callback calls start, and detaching from the
 * window clears the handler and quits its thread. The view also reports its first and last visible
 * positions and lets a FastCanScrollLookUp adapter decide vertical scrollability.
 */
package com.huawei.huava.ui.playrv;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.R;
import com.android.gallery3d.ui.VideoTextureView;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.ablumlist.widget.InterfaceCustomRecyclerView;
import com.huawei.gallery.view.ui.fastscroller.FastCanScrollLookUp;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

public class PlayerRvView extends HwRecyclerView
        implements VideoTextureView.VideoDelegate, InterfaceCustomRecyclerView {
    private static final String TAG = LogTags.getAppTag(PlayerRvView.class.getSimpleName());

    private PlayerHandler mPlayHandler;

    private ScrollStateListener mScrollStateListener;

    private HandlerThread mHandlerThread;

    /**
     * Set from the first PlayerRvView styled attribute, with false as the default, and also by
     * setSupportPlayer.
     */
    private boolean mIsSupportPlayer = false;

    /**
     * Skips initSupport and init, so the flag stays false, no handler exists and every playback
     * call does nothing.
     */
    public PlayerRvView(Context context) {
        super(context);
    }

    public PlayerRvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initSupport must run first, since init reads the flag it sets.
        initSupport(context, attrs);
        init();
    }

    public PlayerRvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSupport(context, attrs);
        init();
    }

    public void setPlayAdapter(PlayAdapter playAdapter) {
        if (mIsSupportPlayer && mPlayHandler != null) {
            mPlayHandler.setPlayAdapter(playAdapter);
        }
    }

    public void setGlobalViewAdapter(GlobalViewAdapter globalViewAdapter) {
        if (mIsSupportPlayer && mPlayHandler != null) {
            mPlayHandler.setGlobalViewAdapter(globalViewAdapter);
        }
    }

    @Override
    public void onStartPlay() {}

    @Override
    public void onCompletion(VideoTextureView view) {
        if (mIsSupportPlayer && mPlayHandler != null) {
            mPlayHandler.complete(view);
        }
    }

    @Override
    public void onError(VideoTextureView view) {
        if (mIsSupportPlayer && mPlayHandler != null) {
            mPlayHandler.error(view);
        }
    }

    @Override
    public void onSurfaceTextureDestroyed(VideoTextureView view, int position) {
        if (mIsSupportPlayer && mPlayHandler != null) {
            mPlayHandler.destroy(view, position);
        }
    }

    /**
     * Ignores the given view entirely.
     */
    @Override
    public void setEmptyView(View view) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GalleryLog.debug(TAG, "onDetachedFromWindow.");
        // Runs on every detach; the thread is not restarted on reattach because only the
        // constructors call init.
        clear();
    }

    public void resume() {
        if (mIsSupportPlayer && mPlayHandler != null) {
            mPlayHandler.resume();
        }
    }

    public void pause() {
        if (mIsSupportPlayer && mPlayHandler != null) {
            mPlayHandler.pause();
        }
    }

    public void stop() {
        if (mIsSupportPlayer && mPlayHandler != null) {
            mPlayHandler.stop();
        }
    }

    public void clearPlay() {
        if (mIsSupportPlayer && mPlayHandler != null) {
            mPlayHandler.clear();
        }
    }

    public void clearAndWaitNext() {
        if (mIsSupportPlayer && mPlayHandler != null) {
            mPlayHandler.clearAndWaitNext();
        }
    }

    /**
     * Only LinearLayoutManager, including its subclasses, and IrregularLayoutManager are handled;
     * any other layout manager, or none, yields NO_POSITION.
     */
    public int findFirstVisiblePosition() {
        int firstPos = RecyclerView.NO_POSITION;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        } else if (lm instanceof IrregularLayoutManager) {
            return ((IrregularLayoutManager) lm).findFirstVisibleItemPosition();
        }
        return firstPos;
    }

    public int findLastVisiblePosition() {
        int lastPos = RecyclerView.NO_POSITION;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof IrregularLayoutManager) {
            return ((IrregularLayoutManager) lm).findLastVisibleItemPosition();
        }
        return lastPos;
    }

    /**
     * Only flips the flag: turning it on later creates no handler, and turning it off also makes
     * clear() skip quitting the thread.
     */
    public void setSupportPlayer(boolean supportPlayer) {
        this.mIsSupportPlayer = supportPlayer;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    private void init() {
        if (mIsSupportPlayer) {
            mScrollStateListener = new ScrollStateListener();
            addOnScrollListener(mScrollStateListener);
            // PlayerHandler is bound to this thread's looper, so its messages run off the UI
            // thread.
            mHandlerThread = new HandlerThread("PlayerRvView");
            mHandlerThread.start();
            mPlayHandler = new PlayerHandler(this, mHandlerThread.getLooper());
        }
    }

    private void clear() {
        if (mIsSupportPlayer && mPlayHandler != null && mHandlerThread != null) {
            mPlayHandler.clear();
            // quitSafely lets messages that are already due finish before the looper stops.
            mHandlerThread.quitSafely();
        }
    }

    private void initSupport(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.PlayerRvView, 0, 0);
        try {
            // Index 0 is the first attribute of the PlayerRvView styleable; recycle in finally
            // releases the array even if reading throws.
            mIsSupportPlayer = ta.getBoolean(0, false);
        } finally {
            ta.recycle();
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        Adapter adapter = getAdapter();
        // The adapter's answer replaces the default check entirely when it implements
        // FastCanScrollLookUp.
        if (adapter instanceof FastCanScrollLookUp) {
            return ((FastCanScrollLookUp) adapter).canScrollVertically(direction);
        }
        return super.canScrollVertically(direction);
    }

    private class ScrollStateListener extends OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Called for each scroll step, and with zero deltas after layout, so start can be
            // requested many times during a single fling.
            if (mIsSupportPlayer && mPlayHandler != null) {
                GalleryLog.debug(TAG, "onScrolled->mPlayHandler start play.");
                mPlayHandler.start();
            }
        }
    }
}
