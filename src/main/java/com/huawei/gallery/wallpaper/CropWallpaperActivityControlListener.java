/*
 * Handles taps on the blur and scroll toggle buttons of CropWallpaperActivity. Each tap flips the
 * view's selected state, recolors its text, writes the new state into the activity fields and the
 * crop view, then reports it as an "op" of 1 or 0 to big-data reporting. Taps are dropped while
 * the blur seek bar is being dragged.
 */
package com.huawei.gallery.wallpaper;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.photos.R;

class CropWallpaperActivityControlListener implements View.OnClickListener {
    final CropWallpaperActivity activity;

    CropWallpaperActivityControlListener(CropWallpaperActivity cropWallpaperActivity) {
        this.activity = cropWallpaperActivity;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            GalleryLog.error(CropWallpaperActivity.TAG, "error view is null");
        } else if (this.activity.mIsInProgress) {
            GalleryLog.debug(CropWallpaperActivity.TAG, "seek bar in progress, ignore click");
        } else {
            // The view is cast to TextView below, so only text views may be given this listener.
            boolean selected = !view.isSelected();
            view.setSelected(selected);
            ((TextView) view).setTextColor(ContextCompat.getColor(this.activity.mContext,
                    selected ? R.color.text_color_link : R.color.textColorPrimaryInverse));
            JsonObject jsonObject = new JsonObject();
            switch (view.getId()) {
                case R.id.wallpaper_control_blur:
                    // When mBlurFactor is -1, the seek bar is first set to 20, so turning blur on
                    // takes 20 rather than whatever the bar held before.
                    if (this.activity.mBlurFactor == -1) {
                        this.activity.mBlurSeekbar.setProgress(20);
                    }
                    int progress;
                    // When blur is on, the factor is the bar's current progress, for example 20
                    // after the priming step above. When it is off, the factor is 0, so the crop
                    // view drops the blur while the bar keeps its position for the next time it is
                    // turned on.
                    if (selected) {
                        progress = this.activity.mBlurSeekbar.getProgress();
                    } else {
                        progress = 0;
                    }
                    this.activity.mBlurFactor = progress;
                    // Hidden controls keep their layout space.
                    this.activity.mSeekbarControls.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                    this.activity.mCropView.setBlurFactor(this.activity.mBlurFactor);
                    jsonObject.addProperty("op", Integer.valueOf(selected ? 1 : 0));
                    ReportToBigDataUtils.report(ReportToBigDataUtils.ACTION_SETAS_WALLPAPER_BLUR_ID, jsonObject.toString());
                    return;
                case R.id.wallpaper_control_scroll:
                    this.activity.mIsScrollable = selected;
                    this.activity.mCropView.setScrollableWallper(selected);
                    jsonObject.addProperty("op", Integer.valueOf(selected ? 1 : 0));
                    ReportToBigDataUtils.report(ReportToBigDataUtils.ACTION_SETAS_WALLPAPER_SCROLL_ID, jsonObject.toString());
                    return;
                default:
                    return;
            }
        }
    }
}
