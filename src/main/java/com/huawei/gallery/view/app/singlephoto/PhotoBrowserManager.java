/*
 * Collects static helpers for the photo browser. One sets the host window's alpha. A nested
 * exception wraps any Throwable as an unchecked exception. A nested job resolves a target album
 * from an activity result and then starts a classify sync.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.gallery.photoshare.utils.ClassifyFileOperation;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoActionUtils;

/**
 * {@code PhotoBrowserManager} describe class. This assistant class is used to put public methods to
 * facilitate access from other classes/members.
 */
public class PhotoBrowserManager {
    /**
     * Private, so the class is used only through its static members and nested types.
     */
    private PhotoBrowserManager() {
    }

    /**
     * Set alpha value for the window of activity
     * @param host the attached activity
     * @param alphaValue window alpha value of activity
     */
    public static void setWindowAlpha(Activity host, float alphaValue) {
        // A null host is ignored and the window is left unchanged.
        if (host == null) {
            return;
        }
        Window window = host.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = alphaValue;
        // Writing the changed attributes back through setAttributes is what applies the new alpha
        // to the window.
        window.setAttributes(layoutParams);
    }

    /**
     * {@code PhotoBrowserException} class.
     */
    public static class PhotoBrowserException extends RuntimeException {
        private static final long serialVersionUID = 6848188031999504203L;

        /**
         * Package-private, so only code in this package can create one.
         */
        PhotoBrowserException(Throwable throwable) {
            super(throwable);
        }
    }

    public static class HandleNotThisPersonTask extends BaseJob<Void> {
        ClassifyFileOperation mClassifyFileOperation;
        MediaItem mMediaItem;
        Intent mData;
        int mResultCode;

        HandleNotThisPersonTask(int resultCode, Intent data, MediaItem mediaItem,
            ClassifyFileOperation classifyFileOperation) {
            mResultCode = resultCode;
            mData = data;
            mMediaItem = mediaItem;
            mClassifyFileOperation = classifyFileOperation;
        }

        @Override
        public Void run(ThreadPool.JobContext job) {
            // On the job's worker thread, the target album is resolved before the classify sync
            // starts with argument 1. The job context is never read, and the result is always
            // null.
            PhotoActionUtils.getTargetAlbum(mResultCode, mData, mClassifyFileOperation, mMediaItem);
            CloudSyncSdkSyncHelper.startClassifySync(1);
            return null;
        }

        @Override
        public String workContent() {
            return "HandleNotThisPersonTask";
        }
    }
}
