package com.huawei.gallery.wallpaper;

import android.view.View;

import com.android.gallery3d.ui.ActionDeleteAndConfirm;
import com.huawei.photos.R;

/**
 * Deletion of a downloaded wallpaper always goes through a confirmation dialog. The tapped view is
 * passed on so the confirm handler deletes that view.
 */
class CropWallpaperActivity$3 implements View.OnClickListener {
    final CropWallpaperActivity this$0;

    CropWallpaperActivity$3(CropWallpaperActivity cropWallpaperActivity) {
        this.this$0 = cropWallpaperActivity;
    }

    @Override
    public void onClick(View view) {
        ActionDeleteAndConfirm actionDeleteAndConfirm = new ActionDeleteAndConfirm(this.this$0.getActivityContext(), this.this$0.getResources()
                .getString(R.string.del_download_wallpaper_tips));
        actionDeleteAndConfirm.setOnClickListener(new CropWallpaperActivity$3$1(this, view));
        actionDeleteAndConfirm.show();
    }
}
