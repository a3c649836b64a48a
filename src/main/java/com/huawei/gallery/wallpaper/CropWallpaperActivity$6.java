package com.huawei.gallery.wallpaper;

import android.content.DialogInterface;

class CropWallpaperActivity$6 implements DialogInterface.OnClickListener {
    final CropWallpaperActivity this$0;

    CropWallpaperActivity$6(CropWallpaperActivity cropWallpaperActivity) {
        this.this$0 = cropWallpaperActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Every branch sets the result string, then setAs. Index 0 calls beginSave directly, 1 and
        // 2 go through access$2400, and any other index does nothing.
        if (i == 0) {
            this.this$0.mSetAsThemeResult = "unlock";
            this.this$0.setAs(false, true);
            this.this$0.beginSave(true);
        } else if (i == 1) {
            this.this$0.mSetAsThemeResult = "home";
            this.this$0.setAs(true, false);
            CropWallpaperActivity.access$2400(this.this$0, this.this$0);
        } else if (i == 2) {
            this.this$0.mSetAsThemeResult = "both";
            this.this$0.setAs(true, true);
            CropWallpaperActivity.access$2400(this.this$0, this.this$0);
        }
    }
}
