/*
 * Process-wide front end that forwards show and destroy requests to a TvRenderImpl and tracks what
 * is currently displayed. showImage clears the recorded path and rotation, then queues the
 * request, and the final onInnerViewCompleted of OnViewCompletedListener records them again only
 * on success. destroy admits one request at a time through mIsDestroying, which only
 * OnDestroyCompletedListener clears once the render reports completion. Null listeners are
 * replaced by no-op subclasses so this bookkeeping still happens. A disable flag makes both
 * requests return false without reaching the render.
 */
package com.huawei.gallery.tvrender;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.view.app.singlephoto.TvPhotoBrowser;

import java.util.HashSet;

public class TvRenderManager {
    private static final String TAG = LogTags.getAppTag("TvRenderManager");
    private static TvRenderManager sInstance;

    /**
     * No-op listener used when callers pass null; as an OnViewCompletedListener it still records
     * the rendered path on success.
     */
    private static final OnViewCompletedListener SIMPLE_VIEW_LISTENER = new OnViewCompletedListener() {
        @Override
        public void onViewCompleted(boolean success, String path, int rotation) {
            // Do nothing
        }
    };

    private static final OnDestroyCompletedListener SIMPLE_DESTROY_LISTENER = new OnDestroyCompletedListener() {
        @Override
        public void onDestroyCompleted() {
            // Do nothing
        }
    };

    /**
     * Static registry of browsers; HashSet equality means adding the same browser twice keeps one
     * entry.
     */
    private static final HashSet<TvPhotoBrowser> TV_BROWSER_SET = new HashSet<TvPhotoBrowser>();

    private volatile boolean mIsEnabled = true;

    private final Object mDestroyLock = new Object();

    private boolean mIsDestroying = false;

    /**
     * Path last shown successfully, or empty when nothing is known to be displayed; written by
     * showImage and by the completion listeners.
     */
    private volatile String mRenderedPath = "";

    private volatile int mRotation = INVALID_VALUE;

    private static final int INVALID_VALUE = -1;

    private TvRenderInterface mRender;

    /**
     * Creating the render starts its GL thread, so the first getInstance call spawns that thread.
     */
    private TvRenderManager() {
        mRender = new TvRenderImpl();
    }

    public synchronized static TvRenderManager getInstance() {
        if (null == sInstance) {
            sInstance = new TvRenderManager();
        }
        return sInstance;
    }

    /**
     * judge whether the Set of tv photo browsers is empty
     * @return true if the Set is empty, otherwise false
     */
    public boolean isBrowserSetEmpty() {
        return TV_BROWSER_SET.isEmpty();
    }

    /**
     * remove the tv photo browser from the Set
     * @param browser the browser to be removed
     */
    public void removeTvPhotoBrowser(TvPhotoBrowser browser) {
        TV_BROWSER_SET.remove(browser);
    }

    /**
     * add tv photo browser to the Set
     * @param browser the browser which will be added
     */
    public void addTvPhotoBrowser(TvPhotoBrowser browser) {
        TV_BROWSER_SET.add(browser);
    }

    public boolean showImage(int gwidth, int gheight, String path, OnViewCompletedListener ovcl,
            int rotateDegree) {
        if (!mIsEnabled) {
            return false;
        }

        // Cleared before queueing so getRenderedPath reports empty until this request succeeds; a
        // failed or dropped request leaves it empty.
        mRenderedPath = "";
        mRotation = INVALID_VALUE;

        if (ovcl != null) {
            mRender.viewImage(gwidth, gheight, path, rotateDegree, ovcl);
        } else {
            mRender.viewImage(gwidth, gheight, path, rotateDegree, SIMPLE_VIEW_LISTENER);
        }
        return true;
    }

    public boolean showImage(int gwidth, int gheight, String path, OnViewCompletedListener ovcl) {
        return showImage(gwidth, gheight, path, ovcl, 0);
    }

    public boolean destroy(OnDestroyCompletedListener odcl) {
        if (!mIsEnabled) {
            return false;
        }

        // Check and set under one lock so two concurrent destroy calls cannot both proceed; the
        // second returns false until completion clears the flag.
        synchronized (mDestroyLock) {
            if (mIsDestroying) {
                return false;
            }

            mIsDestroying = true;
        }

        if (odcl != null) {
            mRender.destroy(odcl);
        } else {
            mRender.destroy(SIMPLE_DESTROY_LISTENER);
        }
        return true;
    }

    /**
     * Only blocks new calls; a request already queued still runs and reports back.
     */
    public void disable(boolean disable) {
        mIsEnabled = !disable;
    }

    public String getRenderedPath() {
        return mRenderedPath;
    }

    public int getRenderedRotation() {
        return mRotation;
    }

    public abstract static class OnViewCompletedListener implements TvRenderInterface.OnViewCompletedInterface {
        @Override
        public final void onInnerViewCompleted(boolean success, String path, int rotation) {
            if (success) {
                // Written on the main thread, where TvRenderImpl posts this callback.
                TvRenderManager.getInstance().mRenderedPath = path;
                TvRenderManager.getInstance().mRotation = rotation;
            }
            onViewCompleted(success, path, rotation);
        }

        public abstract void onViewCompleted(boolean success, String path, int rotation);
    }

    public abstract static class OnDestroyCompletedListener implements
            TvRenderInterface.OnDestroyCompletedInterface {
        @Override
        public final void onInnerDestroyCompleted() {
            // Resets the displayed state and reopens destroy before the subclass hook runs, so
            // that hook may call destroy again.
            TvRenderManager.getInstance().mRenderedPath = "";
            TvRenderManager.getInstance().mRotation = INVALID_VALUE;
            synchronized (TvRenderManager.getInstance().mDestroyLock) {
                TvRenderManager.getInstance().mIsDestroying = false;
            }
            onDestroyCompleted();
        }

        public abstract void onDestroyCompleted();
    }
}
