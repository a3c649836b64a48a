/*
 * Picker activity for outside callers, built on SlotAlbumActivity. After the superclass onCreate,
 * it rejects intents without extras or a media path. It then gives mContent its arguments: a
 * favorites-album bundle for the favorite-shortcut action, otherwise the intent's own extras.
 * Selection and mode callbacks do nothing here; only a limit hit shows a toast.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.ContextedUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.util.SafeIntent;

import java.util.ArrayList;

/**
 * Show selected photo and video main container.
 */

public class ThirdSelectSlotAlbumActivity extends SlotAlbumActivity
                                          implements SelectionManager.SelectionListener {
    private static final String TAG = LogTags.getAppTag("ThirdSelectSlotAlbumActivity");
    private static final int SHOW_TOAST_DELAY_TIME = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalleryLog.d(TAG, "onCreate");
        SafeIntent safeIntent = new SafeIntent(getIntent());
        // Both checks read the raw intent extras, so even the favorite-shortcut path needs a media
        // path there.
        if (safeIntent.getExtras() == null) {
            GalleryLog.d(TAG, "Bundle extra is null,finish!");
            finish();
            return;
        }
        if (safeIntent.getExtras().getString("media-path") == null) {
            GalleryLog.d(TAG, "Media path is null,finish!");
            finish();
            return;
        }

        // The favorite-shortcut action gets a fresh bundle here instead of the intent extras.
        Bundle intentPath = getExtras();
        ArrayList<Uri> videoEditList = intentPath
                .getParcelableArrayList("video-edit-select-item-list");
        // When an editor list is passed, the limit is forced to 50 whatever the caller sent.
        if (videoEditList != null) {
            intentPath.putInt("max-select-count", 50);
        }
        mContent.setArguments(intentPath);
    }

    @Override
    public void onSelectionLimitExceed() {
        // There is no dock bar here, so the toast offset is only the padding.
        ContextedUtils.showCustomLocationToastQuickly(this,
                R.string.selected_material_reach_limit, SHOW_TOAST_DELAY_TIME,
                getActivityContext().getResources().getDimensionPixelSize(
                        R.dimen.toast_upon_select_dock_bar_padding_sixteen));
    }

    private Bundle getExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        if ("hwgallery.intent.action.SHORT_CUT_FAVORITE".equals(intent.getAction())) {
            // The bundle holds only the favorites album path and a flag marking the shortcut
            // origin.
            Bundle favoriteBundle = new Bundle();
            String favoriteMediaPath = String.valueOf(Path.fromString("/gallery/album/virtual/common/*")
                    .getChild(GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_MY_FAVORITE.ordinal()));
            favoriteBundle.putString("media-path", favoriteMediaPath);
            favoriteBundle.putBoolean("from-favorite-shortcut", true);
            return favoriteBundle;
        } else {
            return intent.getExtras();
        }
    }

    @Override
    public void onSelectionModeChange(int mode) {
    }

    @Override
    public void onSelectionChange(Path path,boolean select) {
    }
}
