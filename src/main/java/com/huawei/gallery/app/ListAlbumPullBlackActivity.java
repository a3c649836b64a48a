package com.huawei.gallery.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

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
        setContentView(decorateTvStyleIfNeeded(R.layout.layout_gallery_activity));
        if (savedInstanceState != null) {
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), TAG);
            if (mContent != null) {
                return;
            }
        }
        Bundle data = new SafeIntent(getIntent()).getExtras();
        if (data == null) {
            data = new Bundle();
        }
        if (data.getString("media-path") == null) {
            data.putString("media-path", PULL_BLACK_ALBUM_SET_PATH);
        }
        mContent = new ListSetAlbumPullBlackFragment();
        mContent.setArguments(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, mContent, TAG);
        transaction.commit();
    }
}
