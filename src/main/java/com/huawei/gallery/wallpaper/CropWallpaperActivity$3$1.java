package com.huawei.gallery.wallpaper;

import android.content.DialogInterface;
import android.view.View;

/**
 * Only the positive button deletes, acting on the view captured when the dialog was built; other
 * buttons do nothing here.
 */
class CropWallpaperActivity$3$1 implements DialogInterface.OnClickListener {
    final CropWallpaperActivity$3 this$1;
    final View val$view;

    CropWallpaperActivity$3$1(CropWallpaperActivity$3 cropWallpaperActivity$3, View view) {
        this.this$1 = cropWallpaperActivity$3;
        this.val$view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                this.this$1.this$0.doDelete(this.val$view);
                return;
            default:
                return;
        }
    }
}
