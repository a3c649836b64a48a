/*
 * Shows an animated GIF over a photo page while the observed view data names an active GIF item,
 * and hides it otherwise. update reads the ViewData pushed by an Observable and calls either play
 * or stop. play hands the item to one reused GifDecoderJob, which decodes it on the activity's
 * thread pool and posts a GifPlayer to the handler. GifPlayer compares its own item with
 * mMediaItem and checks mIsToPlay before it inflates the GIF view and starts the drawable; if
 * either check fails, it hides the view. mDecodeMediaItem and mFinished are shared between decode
 * and the worker under the job's lock.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;
import android.graphics.ImageDecoder;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.image.UriImage;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.datautils.MediaItemUtils;
import com.huawei.gallery.view.ui.PhotoBrowseGifView;
import com.huawei.gallery.view.ui.PhotoBrowseView;
import com.huawei.photos.R;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;

public class GifBrowser implements Observer {
    private static final String TAG = LogTags.getAppTag(GifBrowser.class.getSimpleName());

    private Activity mContext;
    private Handler mHandler;
    private View mPhotoItemView;
    private PhotoBrowseView mPhotoBrowseView;
    private PhotoBrowseGifView mGifPhotoView = null;
    private Future<Void> mGifDecoderFuture;
    private boolean mIsToPlay;
    private boolean mIsPlaying;
    /**
     * One job instance serves every request; decode resubmits it only when no unfinished run is in
     * progress.
     */
    private GifDecoderJob mGifDecoderJob = new GifDecoderJob();
    private MediaItem mMediaItem;
    /**
     * Thumb type of mMediaItem, recorded in play and cleared to the item's new type when it stops
     * being 3.
     */
    private int mThumbType;

    /**
     * GifPlayer runs on this handler and changes views, so the handler must post to the thread
     * that owns mPhotoItemView.
     */
    GifBrowser(Activity context, Handler handler, View photoItemView,
            PhotoBrowseView photoBrowseView) {
        mContext = context;
        mHandler = handler;
        mPhotoItemView = photoItemView;
        mPhotoBrowseView = photoBrowseView;
        mIsToPlay = false;
        mIsPlaying = false;

    }

    @Override
    public void update(Observable observable, Object data) {
        // Any payload that is not ViewData, or that has no item, stops playback.
        if (!(data instanceof SinglePhotoBrowseFacade.ViewData)) {
            stop();
            return;
        }

        SinglePhotoBrowseFacade.ViewData viewData = (SinglePhotoBrowseFacade.ViewData) data;
        if (viewData.mediaItem == null) {
            stop();
            return;
        }

        MediaItem mediaItem = viewData.mediaItem;

        // A new item, a different item, or a recorded thumb type other than 3 leads to a fresh
        // play-or-stop decision; otherwise the same item is rechecked.
        if (mMediaItem == null || !mMediaItem.equals(mediaItem) || mThumbType != 3) {
            if (MediaItemUtils.isGif(mediaItem) && viewData.isActive) {
                play(mediaItem);
            } else {
                stop();
            }
        } else {
            // If the recorded type was 3 and the item now reports 1, playback stops and mThumbType
            // becomes 1, so the next update for this item takes the first branch again.
            if (mediaItem.getThumbType() != 3) {
                stop();
                mThumbType = mediaItem.getThumbType();
                return;
            }

            if (!mIsPlaying && MediaItemUtils.isGif(mediaItem) && viewData.isActive) {
                play(mediaItem);
            }

            // Zoom stays off while the GIF is on screen.
            if (mIsPlaying && mPhotoBrowseView != null) {
                mPhotoBrowseView.setZoomable(false);
            }
        }
    }

    /**
     * mIsToPlay is cleared before posting, so the posted GifPlayer fails its first check and hides
     * the view and stops the drawable, even though it carries the current item.
     */
    private void stop() {
        mIsToPlay = false;
        if (mGifDecoderFuture != null) {
            mGifDecoderFuture.cancel();
            mGifDecoderFuture = null;
        }

        mHandler.post(new GifPlayer(mMediaItem, null));
    }

    private void play(MediaItem mediaItem) {
        if (!MediaItemUtils.isGif(mediaItem)) {
            stop();
            return;
        }

        // These fields are set before decoding so that the GifPlayer later posted for this item
        // passes its mIsToPlay and item checks.
        mIsToPlay = true;
        mMediaItem = mediaItem;
        mThumbType = mediaItem.getThumbType();

        mGifDecoderJob.decode(mediaItem);
    }

    private Optional<? extends Drawable> getDecodedImage(MediaItem mediaItem) {
        if (mediaItem == null || mContext == null) {
            return Optional.empty();
        }
        ImageDecoder.Source source;
        // A UriImage is decoded through the content resolver from its content URI; any other item
        // is decoded from its file path.
        if (mediaItem instanceof UriImage) {
            source = ImageDecoder.createSource(mContext.getContentResolver(),
                    mediaItem.getContentUri().orElse(null));
        } else {
            source = ImageDecoder.createSource(new File(mediaItem.getFilePath()));
        }

        try {
            // Only IOException is caught; a drawable that is not animated is returned here and
            // filtered out in run.
            return Optional.of(ImageDecoder.decodeDrawable(source));
        } catch (IOException e) {
            GalleryLog.warning(TAG, "Cannot decode given source!");
            return Optional.empty();
        }
    }

    private class GifDecoderJob extends BaseJob<Void> {
        private MediaItem mDecodeMediaItem;
        private boolean mFinished;

        public void decode(MediaItem mediaItem) {
            synchronized (this) {
                mDecodeMediaItem = mediaItem;
                // While an earlier run is still decoding, only the target is replaced and that
                // run's loop picks it up; otherwise mFinished is reset and the job is submitted
                // again.
                if (mGifDecoderFuture != null && !mGifDecoderFuture.isDone() && !mFinished) {
                    return;
                }
                mFinished = false;
            }
            // Nothing is submitted unless the context is an AbstractGalleryActivity, so play then
            // has no visible effect.
            if (mContext instanceof AbstractGalleryActivity) {
                ThreadPool threadPool = ((AbstractGalleryActivity) mContext).getThreadPool();
                mGifDecoderFuture = threadPool.submit(GifDecoderJob.this, null, 3);
            }
        }

        @Override
        public Void run(ThreadPool.JobContext jc) {
            AnimatedImageDrawable drawable = null;
            // Decode again if the requested item changed while decoding.
            while (true) {
                // The target is read once per pass so it can be compared with mDecodeMediaItem
                // after the slow decode.
                MediaItem mediaItem = mDecodeMediaItem;
                drawable = null;
                long st = System.currentTimeMillis();
                Optional<? extends Drawable> drawableOptional = getDecodedImage(mediaItem);

                // Cancellation is checked after decoding, and the decoded result is dropped.
                if (jc == null || jc.isCancelled()) {
                    GalleryLog.debug(TAG, "Decoding job is cancelled!");
                    break;
                }

                if (drawableOptional.isPresent()) {
                    long end = System.currentTimeMillis();
                    GalleryLog.debug(TAG, "decoding gif costs: " + (end - st));
                    if (drawableOptional.get() instanceof AnimatedImageDrawable) {
                        drawable = (AnimatedImageDrawable) drawableOptional.get();
                    }
                }

                boolean isCurrent;
                synchronized (GifDecoderJob.this) {
                    // Example: run decodes A, and decode(B) arrives meanwhile; it sees an
                    // unfinished future and only sets B. Here isCurrent is false and mFinished
                    // stays false, so the loop decodes B instead of posting A.
                    isCurrent = mediaItem == mDecodeMediaItem;
                    mFinished = isCurrent;
                }
                if (isCurrent) {
                    if (jc == null || jc.isCancelled()) {
                        break;
                    }
                    if (drawable != null) {
                        // The drawable is handed to the handler's thread, where every view change
                        // happens.
                        mHandler.post(new GifPlayer(mediaItem, drawable));
                    } else {
                        GalleryLog.debug(TAG, "Not a gif after decoding, stop current playing.");
                        // Cleared on the main thread for the current item so the posted GifPlayer
                        // hides the view rather than treating null as an invalid GIF.
                        mHandler.post(() -> {
                            if (mediaItem == mMediaItem) {
                                mIsToPlay = false;
                            }
                            new GifPlayer(mediaItem, null).run();
                        });
                    }
                    break;
                }
            }
            return null;
        }

        @Override
        public boolean isHeavyJob() {
            return true;
        }

        @Override
        public String workContent() {
            return "load gif";
        }
    }

    private class GifPlayer implements Runnable {
        private MediaItem mGifMediaItem;
        private AnimatedImageDrawable mDrawable;

        GifPlayer(MediaItem gifMediaItem, AnimatedImageDrawable drawable) {
            mGifMediaItem = gifMediaItem;
            mDrawable = drawable;
        }

        @Override
        public void run() {
            // The request was stopped, or a newer item replaced this one, so the drawable is
            // stopped and the view is cleared and hidden.
            if (!mIsToPlay || mGifMediaItem != mMediaItem) {
                GalleryLog.debug(TAG, "No need to play, stop gif playing and hide gif view.");
                if (mDrawable != null) {
                    mDrawable.stop();
                    mDrawable = null;
                }

                if (mGifPhotoView != null) {
                    mGifPhotoView.setImageDrawable(null);
                    mGifPhotoView.setVisibility(View.GONE);
                }

                mIsPlaying = false;
                return;
            }

            // This is reached only when this item is still wanted but decoding gave no animated
            // drawable; the view is left unchanged.
            if (mDrawable == null) {
                GalleryLog.warning(TAG, "Invalid gif.");
                mIsPlaying = false;
                return;
            }

            GalleryLog.debug(TAG, "start to play decoded gif");

            if (mPhotoBrowseView != null) {
                mPhotoBrowseView.setZoomable(false);
            }

            View imageGifView = mPhotoItemView.findViewById(R.id.photo_browse_img_gif);
            // The ViewStub is inflated only on first use; after that the inflated view is cached
            // in mGifPhotoView.
            if (mGifPhotoView == null && imageGifView instanceof ViewStub) {
                ViewStub imageGifViewStub = (ViewStub) imageGifView;
                View view = imageGifViewStub.inflate();
                mGifPhotoView = view.findViewById(R.id.img_gif);
            }

            if (mGifPhotoView != null) {
                // A repeat count of -1 loops forever, and DST_OVER with opaque black fills the
                // frame's transparent pixels with black.
                mDrawable.setRepeatCount(-1);
                PorterDuffColorFilter filter = new PorterDuffColorFilter(0xff000000, PorterDuff.Mode.DST_OVER);
                mDrawable.setColorFilter(filter);
                mGifPhotoView.setImageDrawable(mDrawable);
                mGifPhotoView.setVisibility(View.VISIBLE);
                mDrawable.start();
                // mIsPlaying is set only when a view was found to show the drawable.
                mIsPlaying = true;
            }
        }
    }
}
