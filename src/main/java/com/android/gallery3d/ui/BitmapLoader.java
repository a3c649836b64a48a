package com.android.gallery3d.ui;

import android.graphics.Bitmap;

import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.huawei.gallery.util.GalleryPool;

/**
 * Loads the bitmap of one slot in the background. startLoad first hands on a picture kept in the
 * thumbnail pool (a preview), then submits the decode job; when the job is done, the bitmap is kept
 * and onLoadComplete is called. recycle gives the bitmap back (or cancels the job), after which a
 * late result is given back at once.
 */
public abstract class BitmapLoader implements FutureListener<Bitmap> {
    private static final int STATE_INIT = 0;
    private static final int STATE_REQUESTED = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_RECYCLED = 4;

    private int mState = STATE_INIT;
    private Future<Bitmap> mTask;
    private Bitmap mBitmap;

    @Override
    public void onFutureDone(Future<Bitmap> future) {
        Bitmap bitmap;
        synchronized (this) {
            mTask = null;
            bitmap = future.get();
            if (mState == STATE_RECYCLED) {
                if (bitmap != null) {
                    recycleBitmap(bitmap);
                }
                return;
            }
            if (future.isCancelled() && bitmap == null) {
                if (mState == STATE_REQUESTED) {
                    mState = STATE_INIT;
                }
                return;
            }
            mBitmap = bitmap;
            mState = bitmap == null ? STATE_ERROR : STATE_LOADED;
        }
        onLoadComplete(bitmap);
    }

    /**
     * Starts loading unless a load is running or done; a pooled thumbnail goes out first.
     */
    public synchronized void startLoad() {
        if (mState != STATE_INIT) {
            return;
        }
        Bitmap preview = GalleryPool.get(getPath(), getTimeModified());
        if (preview != null) {
            onPreviewLoad(preview);
        }
        mState = STATE_REQUESTED;
        mTask = submitBitmapTask(this);
        if (mTask == null) {
            mState = STATE_ERROR;
        }
    }

    /**
     * Gives the bitmap back and stops a running load for good.
     */
    public synchronized void recycle() {
        mState = STATE_RECYCLED;
        if (mBitmap != null) {
            recycleBitmap(mBitmap);
            mBitmap = null;
        }
        if (mTask != null) {
            mTask.cancel();
        }
    }

    public synchronized Bitmap getBitmap() {
        return mBitmap;
    }

    protected abstract Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> listener);

    protected abstract void recycleBitmap(Bitmap bitmap);

    protected abstract void onLoadComplete(Bitmap bitmap);

    /**
     * A picture to show until the load completes; none by default.
     */
    protected void onPreviewLoad(Bitmap bitmap) {
    }

    protected abstract Path getPath();

    protected abstract long getTimeModified();
}
