package com.huawei.gallery.wallpaper;

import com.huawei.gallery.wallpaper.ui.LabelView;

/**
 * Single-use saver: after saving, it marks the current state job done and clears the activity's
 * reference to itself.
 */
class CropWallpaperActivityOnceOnlySaver extends CropWallpaperActivity.FailSaver {
    // The outer activity is kept in a field of its own: FailSaver, an inner class, already holds it
    // as its enclosing instance.
    final CropWallpaperActivity activity;

    CropWallpaperActivityOnceOnlySaver(CropWallpaperActivity cropWallpaperActivity, LabelView labelView, String failText) {
        cropWallpaperActivity.super(labelView, failText);
        this.activity = cropWallpaperActivity;
    }

    @Override
    public boolean save() {
        // The base save runs first, and its result is returned unchanged.
        boolean isSaved = super.save();
        this.activity.mCurrentStateJob.mIsDone = true;
        this.activity.mOnceOnlyFailedSaver = null;
        return isSaved;
    }
}
