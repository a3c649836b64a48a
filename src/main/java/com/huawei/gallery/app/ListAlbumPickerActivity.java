/*
 * Builds the arguments of the album picker fragment from the launching intent and adds that
 * fragment as the content. When the activity is recreated, restoreContentFragment returns true and
 * nothing is rebuilt. Either local-only extra sets bit 4 in the selection type, so the media path
 * is built from 5 instead of 1.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.picker.GalleryPickerListAlbumSetFragment;
import com.huawei.gallery.util.SafeIntent;

/**
 * Picks photos album by album (GET_CONTENT): the albums show first, a tap opens one to pick in, and
 * what is picked there ("select-item-list") goes back to the screen that asked.
 */
public class ListAlbumPickerActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getSelectTag("ListAlbumPickerActivity");
    private static final int SELECT_TYPE_ALL = 1;
    private static final int SELECT_TYPE_LOCAL_ONLY_FLAG = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the restored fragment keeps its arguments, so adding a new one here
        // would put two on screen.
        if (restoreContentFragment(savedInstanceState, TAG)) {
            return;
        }
        SafeIntent intent = new SafeIntent(getIntent());
        // getExtras may be null; a fresh Bundle keeps the puts below working.
        Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        boolean isLocalOnly = data.getBoolean("only_local", false)
                || data.getBoolean(Intent.EXTRA_LOCAL_ONLY, false);
        // Example: with only_local set, 1 | 4 gives 5; with neither extra set, the type stays 1.
        int selectType = isLocalOnly ? SELECT_TYPE_ALL | SELECT_TYPE_LOCAL_ONLY_FLAG : SELECT_TYPE_ALL;
        data.putString("media-path", DataManager.getAllSeletNoVirtualPath(selectType));
        // Tells the fragment to pick items rather than whole albums.
        data.putBoolean(GalleryPickerListAlbumSetFragment.KEY_PICK_ITEMS, true);
        addContent(new GalleryPickerListAlbumSetFragment(), data, TAG);
        GalleryLog.debug(TAG, "pick items, local only: " + isLocalOnly);
    }
}
