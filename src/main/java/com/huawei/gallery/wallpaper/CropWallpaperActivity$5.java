package com.huawei.gallery.wallpaper;

import com.huawei.uikit.hwseekbar.widget.HwSeekBar;

class CropWallpaperActivity$5 implements HwSeekBar.OnSeekBarChangeListener {
    final CropWallpaperActivity this$0;

    CropWallpaperActivity$5(CropWallpaperActivity cropWallpaperActivity) {
        this.this$0 = cropWallpaperActivity;
    }

    @Override
    public void onStopTrackingTouch(HwSeekBar hwSeekBar) {
        this.this$0.mIsInProgress = false;
    }

    @Override
    public void onStartTrackingTouch(HwSeekBar hwSeekBar) {
        // While true, tap handlers ignore clicks until the touch stops.
        this.this$0.mIsInProgress = true;
    }

    @Override
    public void onProgressChanged(HwSeekBar hwSeekBar, int i, boolean z) {
        // The fromUser flag is ignored, so changes made from code also update the stored factor
        // and the view.
        this.this$0.mBlurFactor = i;
        this.this$0.mCropView.setBlurFactor(i);
    }
}
