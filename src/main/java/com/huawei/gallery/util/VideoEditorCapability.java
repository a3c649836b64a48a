/*
 * Caches whether GalleryUtils.isActivityAvailable finds a handler for the VIDEO_EDIT action:
 * isSupportEdit resolves it on first use and after each invalid() call, and otherwise returns the
 * cached answer. Both are synchronized, so a check and a reset never interleave.
 */
package com.huawei.gallery.util;

import android.content.Intent;

import com.android.gallery3d.util.GalleryUtils;

public final class VideoEditorCapability {
    private static final VideoEditorCapability INSTANCE = new VideoEditorCapability();
    private static Intent sIntent = new Intent("huawei.intent.action.VIDEO_EDIT");
    private volatile boolean mIsSupportEdit;
    private volatile boolean mIsValid = false;

    private VideoEditorCapability() {
    }

    public static VideoEditorCapability getInstance() {
        return INSTANCE;
    }

    public synchronized void invalid() {
        this.mIsValid = false;
    }

    synchronized boolean isSupportEdit() {
        if (!this.mIsValid) {
            this.mIsSupportEdit = GalleryUtils.isActivityAvailable(sIntent);
            this.mIsValid = true;
        }
        return this.mIsSupportEdit;
    }
}
