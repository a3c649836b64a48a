/*
 * Asks the user to confirm a delete on the crop wallpaper screen: each click builds and shows a
 * new confirmation dialog, and its answer goes to a CropWallpaperActivityDeleteConfirmListener
 * given this listener and the clicked view.
 */
package com.huawei.gallery.wallpaper;

import android.view.View;

import com.android.gallery3d.ui.ActionDeleteAndConfirm;
import com.huawei.photos.R;

class CropWallpaperActivityDeleteListener implements View.OnClickListener {
    /**
     * Supplies the dialog's context and its tip text on every click.
     */
    final CropWallpaperActivity activity;

    CropWallpaperActivityDeleteListener(CropWallpaperActivity cropWallpaperActivity) {
        this.activity = cropWallpaperActivity;
    }

    @Override
    public void onClick(View view) {
        ActionDeleteAndConfirm actionDeleteAndConfirm = new ActionDeleteAndConfirm(this.activity.getActivityContext(), this.activity.getResources()
                .getString(R.string.del_download_wallpaper_tips));
        actionDeleteAndConfirm.setOnClickListener(new CropWallpaperActivityDeleteConfirmListener(this, view));
        actionDeleteAndConfirm.show();
    }
}
