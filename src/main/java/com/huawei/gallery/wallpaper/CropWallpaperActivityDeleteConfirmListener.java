/*
 * Answers the delete confirmation dialog. Only the positive button runs doDelete on the activity
 * held by the delete listener, passing the view captured when the dialog was built; every other
 * button does nothing.
 */
package com.huawei.gallery.wallpaper;

import android.content.DialogInterface;
import android.view.View;

class CropWallpaperActivityDeleteConfirmListener implements DialogInterface.OnClickListener {
    final CropWallpaperActivityDeleteListener deleteListener;
    final View view;

    CropWallpaperActivityDeleteConfirmListener(CropWallpaperActivityDeleteListener deleteListener, View view) {
        this.deleteListener = deleteListener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.deleteListener.activity.doDelete(this.view);
                return;
            default:
                return;
        }
    }
}
