package com.huawei.gallery.app.picker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.SafeIntent;

/**
 * Picks an album. The select screens start it with the album list to choose from ("media-path")
 * and get the chosen album back to show it; another app (or a card) starts it with ACTION_PICK and
 * no list, and gets the chosen album's bucket back.
 */
public class GalleryPickerActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getSelectTag("GalleryPickerActivity");
    /**
     * Select types of the album lists (see DataManager.getAllSeletionPath): photos and videos, and
     * local ones only.
     */
    private static final int SELECT_TYPE_ALL = 1;
    private static final int SELECT_TYPE_LOCAL_ONLY_FLAG = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restoreContentFragment(savedInstanceState, TAG)) {
            return;
        }
        SafeIntent intent = new SafeIntent(getIntent());
        Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        boolean isFromSelectScreen = !TextUtils.isEmpty(data.getString("media-path"));
        if (!isFromSelectScreen) {
            data.putString("media-path", getAlbumSetPathForCaller(intent));
        }
        addContent(isFromSelectScreen ? new GalleryPickerListAlbumSetFragment()
                : new ThirdGalleryPickerListAlbumSetFragment(), data, TAG);
        GalleryLog.debug(TAG, "pick an album for " + (isFromSelectScreen ? "a select screen" : "a caller"));
    }

    /**
     * The albums another app may pick from: local ones only when it asks, and the virtual albums
     * (all photos, videos, favourites) unless it leaves them out.
     */
    static String getAlbumSetPathForCaller(SafeIntent intent) {
        int selectType = SELECT_TYPE_ALL;
        if (intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false)) {
            selectType |= SELECT_TYPE_LOCAL_ONLY_FLAG;
        }
        boolean isIncludeVirtual = intent.getBooleanExtra("get-album-include-virtual", true);
        return isIncludeVirtual ? DataManager.getAllSeletionPath(selectType)
                : DataManager.getAllSeletNoVirtualPath(selectType);
    }
}
