package com.huawei.gallery.app;

import android.os.Bundle;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SafeIntent;

/**
 * The albums pulled out of the album list (the "gray" ones, such as caches of apps): the album list
 * opens it from its gray section, and each album may be pushed back from here.
 */
public class ListAlbumPullBlackActivity extends AbstractGalleryActivity {
    /**
     * The set of the pulled-out albums (LocalSource).
     */
    public static final String PULL_BLACK_ALBUM_SET_PATH = "/local/pullblack";

    private static final String TAG = LogTags.getAppTag("ListAlbumPullBlackActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restoreContentFragment(savedInstanceState, TAG)) {
            return;
        }
        Bundle data = new SafeIntent(getIntent()).getExtras();
        if (data == null) {
            data = new Bundle();
        }
        if (data.getString("media-path") == null) {
            data.putString("media-path", PULL_BLACK_ALBUM_SET_PATH);
        }
        addContent(new ListSetAlbumPullBlackFragment(), data, TAG);
    }
}
