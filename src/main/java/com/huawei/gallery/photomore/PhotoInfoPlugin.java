package com.huawei.gallery.photomore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.View;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;

/**
 * Base class for plug-ins whose views, supplied by getView, are loaded into
 * the photo more page.
 */
public abstract class PhotoInfoPlugin {
    private static final String TAG = LogTags.getPhotoMore("PhotoInfoPlugin");
    protected static final String VIDEO_SCHEME = "video.edit";

    protected static final String INPUT_FILE_PATH = "input-file-path";
    protected static final String SOURCE = "source";
    protected static final String VIDEO = "video";
    protected static final String TYPE = "type";
    protected static final String IMAGE = "image";

    protected static final String START = "start";
    protected static final String END = "end";
    protected static final String DURATION = "duration";

    protected Context mContext;

    protected PhotoInfoManager mManager;

    protected MediaItem mMediaItem = null;

    protected boolean mIsSupportShow; // reset whenever the current item changes
    private OnPluginVisibilityChangeListener mOnPluginVisibilityChangeListener;

    public PhotoInfoPlugin(Context view, PhotoInfoManager manager) {
        mContext = view;
        mManager = manager;
    }

    protected PhotoInfoManager getPhotoInfoManager() {
        return mManager;
    }

    /**
     * Holds a single listener; a later call replaces it.
     */
    public final void setOnPluginVisibilityChangeListener(OnPluginVisibilityChangeListener listener) {
        mOnPluginVisibilityChangeListener = listener;
    }

    /**
     * Without a listener the change is only logged, not kept for later delivery.
     */
    protected void notifyVisibilityChange(boolean isVisible) {
        if (mOnPluginVisibilityChangeListener != null) {
            mOnPluginVisibilityChangeListener.onPluginVisibilityChange(this, isVisible);
        } else {
            GalleryLog.debug(TAG, getClass() + "OnPluginVisibilityChangeListener is null, visibility is "
                    + isVisible);
        }
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void start() {
    }

    /* called when the current media item changes */
    public void setCurrentItem(MediaItem mediaItem) {
        mIsSupportShow = false;
        mMediaItem = mediaItem;
    }

    /**
     * The returned view is what is loaded into the photo more page.
     */
    public abstract View getView();

    /* add a hook of the phtomore's configurationchange to plugin view */
    protected void onConfigurationChanged() {
    }

    /**
     * No-op by default, like the lifecycle methods above; this overload is separate from the
     * no-argument hook.
     */
    public void onConfigurationChanged(Configuration config) {
    }

    /* get photoinfo's bitmap */
    public void setPhotoInfoBitmap(Bitmap bitmap, int rotate) {
    }

    /* check if the subview will handle the scroll left and right event */
    public boolean isSupportScrollLeftAndRight() {
        // By default plug-ins do not handle left and right scrolling.
        return false;
    }

    /* check if the current item is a video whose original is only in the cloud */
    protected boolean isCloudOnlyVideo() {
        return PhotoShareUtils.isOnlyCloudVideoItem(mMediaItem);
    }

    /* tell the user that the original video, of the size shown, must be downloaded first */
    protected void showTipDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.download_video_when_edit,
                        Formatter.formatFileSize(mContext, mMediaItem.getFileInfo().getSize())))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
