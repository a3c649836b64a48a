/*
 * Relays blur seek bar events into CropWallpaperActivity state. Touch start and stop toggle
 * mIsInProgress, which the activity's click listeners check so they can ignore taps during a drag,
 * and each progress change updates the blur factor.
 */
package com.huawei.gallery.wallpaper;

import com.huawei.uikit.hwseekbar.widget.HwSeekBar;

class CropWallpaperActivityBlurSeekBarListener implements HwSeekBar.OnSeekBarChangeListener {
    final CropWallpaperActivity activity;

    CropWallpaperActivityBlurSeekBarListener(CropWallpaperActivity cropWallpaperActivity) {
        this.activity = cropWallpaperActivity;
    }

    @Override
    public void onStopTrackingTouch(HwSeekBar hwSeekBar) {
        this.activity.mIsInProgress = false;
    }

    @Override
    public void onStartTrackingTouch(HwSeekBar hwSeekBar) {
        this.activity.mIsInProgress = true;
    }

    @Override
    public void onProgressChanged(HwSeekBar hwSeekBar, int progress, boolean fromUser) {
        // The value is stored and pushed to the crop view whether or not the change came from the
        // user.
        this.activity.mBlurFactor = progress;
        this.activity.mCropView.setBlurFactor(progress);
    }
}
