/*
 * Handles taps and long presses on wallpaper items of CropWallpaperActivity. The gallery item
 * opens an image picker inside this package, the online item sends a set-wallpaper intent to a
 * separate theme package, and any other item becomes the current preview. After launching either
 * activity, it calls mActivityGuard.waitToFinish and records the action type. Taps are dropped
 * while the blur seek bar is dragged, and a long press switches the activity into delete mode.
 */
package com.huawei.gallery.wallpaper;

import android.content.Intent;
import android.view.View;

import com.android.gallery3d.app.Wallpaper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.wallpaper.data.ActionType;
import com.huawei.photos.R;

class CropWallpaperActivityItemListener implements CropWallpaperActivity.WallpaperViewItemListener {
    final CropWallpaperActivity activity;

    CropWallpaperActivityItemListener(CropWallpaperActivity cropWallpaperActivity) {
        this.activity = cropWallpaperActivity;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            GalleryLog.error(CropWallpaperActivity.TAG, "error view is null");
        } else if (this.activity.mIsInProgress) {
            GalleryLog.debug(CropWallpaperActivity.TAG, "seek bar in progress, ignore click");
        } else {
            Intent intent;
            switch (view.getId()) {
                case R.id.gallery:
                    // In delete mode, the gallery and online items ignore taps, but other items
                    // still reach setCurrentPreview.
                    if (!this.activity.mIsInDeleteMode) {
                        intent = new Intent("android.intent.action.GET_CONTENT");
                        intent.setType("image/*");
                        // setClass and setPackage target the Wallpaper activity directly, so the
                        // picker opens inside this app instead of through a chooser.
                        intent.setClass(this.activity, Wallpaper.class);
                        intent.setPackage(this.activity.getPackageName());
                        GalleryUtils.startActivityCatchSecurityEx(this.activity, intent);
                        this.activity.mActivityGuard.waitToFinish(this.activity);
                        this.activity.reportDataForWallpaperAction(ActionType.GALLERY);
                        return;
                    }
                    return;
                case R.id.online:
                    if (!this.activity.mIsInDeleteMode) {
                        // The flag is set before the launch, so it is recorded even if the
                        // activity never starts.
                        this.activity.mIsEnterOnline = true;
                        intent = new Intent("android.intent.action.SET_WALLPAPER");
                        intent.setPackage("com.huawei.android.thememanager");
                        intent.putExtra("called-from-gallery", "home_wallpaper");
                        GalleryUtils.startActivityCatchSecurityEx(this.activity, intent);
                        this.activity.mActivityGuard.waitToFinish(this.activity);
                        this.activity.reportDataForWallpaperAction(ActionType.ONLINE);
                        return;
                    }
                    return;
                default:
                    this.activity.setCurrentPreview(view);
                    return;
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (this.activity.mIsInProgress || this.activity.mIsInDeleteMode) {
            GalleryLog.debug(CropWallpaperActivity.TAG, "Can't enter delete mode.");
        } else {
            this.activity.changeDeleteMode(true);
        }
        // The long press is always consumed, even when delete mode is refused because the seek bar
        // is being dragged or delete mode is already on.
        return true;
    }
}
