package com.huawei.gallery.presenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.contracts.SlideshowContract;
import com.huawei.gallery.util.commonutils.BundleUtils;

import java.util.List;

/**
 * Plays the items of a media set one after another. The set comes as "media-set-path" in the data
 * bundle; the show starts at "media-item-path" (or at "photo-index"), and with "repeat" it starts
 * over after the last item, else it ends there. Each slide is decoded on the gallery's thread pool
 * and handed to the view, which shows it for the play interval: the default one, or the one the
 * user set.
 */
public class SlideshowPresenter {
    private static final String TAG = LogTags.getAppTag("SlideshowPresenter");
    private static final String KEY_MEDIA_SET_PATH = "media-set-path";
    private static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
    private static final String KEY_PHOTO_INDEX = "photo-index";
    private static final String KEY_REPEAT = "repeat";
    private static final int DEFAULT_INTERVAL_SECONDS = 3;
    private static final int MILLIS_PER_SECOND = 1000;
    private static final int MSG_SHOW_NEXT = 1;
    private static final int MSG_SLIDE_LOADED = 2;
    private static final int MSG_TOGGLE_PAUSE = 3;

    private final SlideshowContract.View mView;
    private final Handler mHandler;
    private final int mIntervalMillis;
    private final boolean mIsRepeat;
    private GalleryApp mApp;
    private MediaSet mMediaSet;
    private Path mStartItemPath;
    private int mNextIndex;
    private int mCurrentIndex = -1;
    private boolean mIsResumed;
    private boolean mIsPaused;
    private boolean mIsLoading;
    private boolean mIsFinished;

    /**
     * One slide: an item, its decoded picture and where the picture's faces are.
     */
    public static class Slide {
        private final MediaItem mItem;
        private final Bitmap mBitmap;
        private final int mIndex;

        Slide(MediaItem item, Bitmap bitmap, int index) {
            mItem = item;
            mBitmap = bitmap;
            mIndex = index;
        }

        public MediaItem getItem() {
            return mItem;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        /**
         * The centre of the picture's faces, or null when it is not known (views then centre the
         * picture).
         */
        public Point getFaceCenter() {
            return null;
        }

        int getIndex() {
            return mIndex;
        }
    }

    /**
     * @param data the bundle with the set to play; null plays nothing
     * @param isUseDefaultPlayInterval true for the default interval, false for the user's setting
     */
    public SlideshowPresenter(Bundle data, SlideshowContract.View view, boolean isUseDefaultPlayInterval) {
        mView = view;
        mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
        Activity activity = view == null ? null : view.getActivity();
        int seconds = DEFAULT_INTERVAL_SECONDS;
        if (!isUseDefaultPlayInterval && activity != null) {
            seconds = Math.max(1, GallerySettings.getSlideShowPlayInterval(activity));
        }
        mIntervalMillis = seconds * MILLIS_PER_SECOND;
        mIsRepeat = BundleUtils.getBoolean(data, KEY_REPEAT, false);
        if (data == null || activity == null || !(activity.getApplication() instanceof GalleryApp)) {
            GalleryLog.warning(TAG, "nothing to play");
            return;
        }
        mApp = (GalleryApp) activity.getApplication();
        String setPath = BundleUtils.getString(data, KEY_MEDIA_SET_PATH, null);
        mMediaSet = setPath == null ? null : mApp.getDataManager().getMediaSet(setPath).orElse(null);
        String itemPath = BundleUtils.getString(data, KEY_MEDIA_ITEM_PATH, null);
        mStartItemPath = itemPath == null ? null : Path.fromString(itemPath);
        mNextIndex = Math.max(0, BundleUtils.getInt(data, KEY_PHOTO_INDEX, 0));
    }

    public void onResume() {
        mIsResumed = true;
        if (mMediaSet == null || mIsFinished) {
            return;
        }
        if (mCurrentIndex < 0 && mStartItemPath != null) {
            mMediaSet.reload();
            int index = mMediaSet.getIndexOfItem(mStartItemPath, mNextIndex);
            mNextIndex = index < 0 ? mNextIndex : index;
            mStartItemPath = null;
        }
        if (!mIsPaused) {
            mHandler.sendEmptyMessage(MSG_SHOW_NEXT);
        }
    }

    public void onPause() {
        mIsResumed = false;
        mHandler.removeMessages(MSG_SHOW_NEXT);
    }

    public void onDestroy() {
        mIsResumed = false;
        mIsFinished = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The user leaves the slideshow: playing stops, the activity gets the index of the last slide
     * shown as its result, and the view lets go of its slides.
     */
    public void onExit() {
        mIsFinished = true;
        mHandler.removeCallbacksAndMessages(null);
        Activity activity = mView == null ? null : mView.getActivity();
        if (activity != null && mCurrentIndex >= 0) {
            Intent result = new Intent();
            result.putExtra(KEY_PHOTO_INDEX, mCurrentIndex);
            activity.setResult(Activity.RESULT_OK, result);
        }
        if (mView != null) {
            mView.release();
        }
    }

    /**
     * Remote control keys: the centre key pauses or resumes (the change takes effect right after
     * this call), left and right step a slide back or on, back is taken for the caller to leave.
     * Returns whether the key was taken.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                mHandler.sendEmptyMessage(MSG_TOGGLE_PAUSE);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mNextIndex = Math.max(0, mCurrentIndex - 1);
                showNextNow();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                showNextNow();
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return false;
        }
    }

    public boolean isSlideShowPauseState() {
        return mIsPaused;
    }

    /**
     * Drops the wait on the slide shown and shows the next one at once (as after the view's size
     * changed).
     */
    public void stopCurrentAndPlayNextBitmap() {
        showNextNow();
    }

    private void showNextNow() {
        mHandler.removeMessages(MSG_SHOW_NEXT);
        if (mIsResumed && !mIsFinished) {
            mHandler.sendEmptyMessage(MSG_SHOW_NEXT);
        }
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_NEXT:
                loadNextSlide();
                return true;
            case MSG_SLIDE_LOADED:
                showSlide((Slide) msg.obj);
                return true;
            case MSG_TOGGLE_PAUSE:
                mIsPaused = !mIsPaused;
                if (mIsPaused) {
                    mHandler.removeMessages(MSG_SHOW_NEXT);
                } else {
                    showNextNow();
                }
                return true;
            default:
                return false;
        }
    }

    private void loadNextSlide() {
        if (mMediaSet == null || mIsLoading || mIsFinished || mIsPaused) {
            return;
        }
        int count = mMediaSet.getMediaItemCount();
        if (mNextIndex >= count) {
            if (!mIsRepeat || count == 0) {
                finishShow();
                return;
            }
            mNextIndex = 0;
        }
        final int index = mNextIndex;
        mIsLoading = true;
        mApp.getThreadPool().submit(jc -> decodeSlide(jc, index), future -> {
            Slide slide = future.get();
            mHandler.obtainMessage(MSG_SLIDE_LOADED, slide).sendToTarget();
        });
    }

    private Slide decodeSlide(ThreadPool.JobContext jc, int index) {
        List<MediaItem> items = mMediaSet.getMediaItem(index, 1);
        MediaItem item = items.isEmpty() ? null : items.get(0);
        if (item == null) {
            return new Slide(null, null, index);
        }
        ThreadPool.Job<Bitmap> job = item.requestImage(MediaItem.TYPE_THUMBNAIL);
        Bitmap bitmap = job == null || jc.isCancelled() ? null : job.run(jc);
        return new Slide(item, bitmap, index);
    }

    private void showSlide(Slide slide) {
        mIsLoading = false;
        if (mIsFinished) {
            return;
        }
        mNextIndex = slide.getIndex() + 1;
        if (slide.getItem() != null && slide.getBitmap() != null && mView != null
                && mView.next(slide, mIntervalMillis)) {
            mCurrentIndex = slide.getIndex();
            if (mIsResumed && !mIsPaused) {
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT, mIntervalMillis);
            }
            return;
        }
        GalleryLog.debug(TAG, "slide " + slide.getIndex() + " can't be shown, skip it");
        if (mIsResumed && !mIsPaused) {
            mHandler.sendEmptyMessage(MSG_SHOW_NEXT);
        }
    }

    /**
     * The last slide was shown and the show doesn't repeat: a full-screen slideshow ends.
     */
    private void finishShow() {
        GalleryLog.info(TAG, "slideshow reached its end");
        Activity activity = mView == null ? null : mView.getActivity();
        onExit();
        if (activity != null && mView == activity) {
            activity.finish();
        }
    }
}
