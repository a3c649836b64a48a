/*
 * Handles the dialog that asks where a picture goes as wallpaper. The chosen index is stored as
 * the result string and turned into a pair of flags for setAs, and then saving starts. Each branch
 * sets those flags before the save begins.
 */
package com.huawei.gallery.wallpaper;

import android.content.DialogInterface;

class CropWallpaperActivitySetAsListener implements DialogInterface.OnClickListener {
    final CropWallpaperActivity activity;

    CropWallpaperActivitySetAsListener(CropWallpaperActivity cropWallpaperActivity) {
        this.activity = cropWallpaperActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Every branch sets the result string, then setAs. Index 0 calls beginSave directly, 1 and
        // 2 go through saveForHomeScreen, and any other index does nothing.
        if (which == 0) {
            this.activity.mSetAsThemeResult = "unlock";
            // The first setAs flag is true only for the choices whose result names the home screen
            // ("home", "both"), and the second only for "unlock" and "both".
            this.activity.setAs(false, true);
            this.activity.beginSave(true);
        } else if (which == 1) {
            this.activity.mSetAsThemeResult = "home";
            this.activity.setAs(true, false);
            CropWallpaperActivity.saveForHomeScreen(this.activity, this.activity);
        } else if (which == 2) {
            this.activity.mSetAsThemeResult = "both";
            this.activity.setAs(true, true);
            CropWallpaperActivity.saveForHomeScreen(this.activity, this.activity);
        }
    }
}
