package com.huawei.gallery.wallpaper;

import com.huawei.gallery.wallpaper.ui.LabelView;

/**
 * Single-use saver: after saving, it marks the current state job done and clears the activity's
 * reference to itself.
 */
class CropWallpaperActivity$4 extends CropWallpaperActivity.FailSaver {
    // The outer activity is kept as this$1: FailSaver, an inner class, already holds a this$0.
    final CropWallpaperActivity this$1;

    CropWallpaperActivity$4(CropWallpaperActivity cropWallpaperActivity, LabelView labelView, String str) {
        cropWallpaperActivity.super(labelView, str);
        this.this$1 = cropWallpaperActivity;
    }

    @Override
    public boolean save() {
        // The base save runs first, and its result is returned unchanged.
        boolean save = super.save();
        this.this$1.mCurrentStateJob.mIsDone = true;
        this.this$1.mOnceOnlyFailedSaver = null;
        return save;
    }
}
