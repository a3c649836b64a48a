package com.huawei.gallery.app.picker;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.ChooseAlbumCoverHost;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

/**
 * Picks the cover of an album among its photos ("media-path" names them); the album screen that
 * starts it gets the cover back.
 */
public class AlbumCoverPickerActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag("AlbumCoverPickerActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);
        if (savedInstanceState != null) {
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), TAG);
            return;
        }
        Bundle data = new SafeIntent(getIntent()).getExtras();
        if (data == null || TextUtils.isEmpty(new SafeBundle(data).getString("media-path"))) {
            GalleryLog.debug(TAG, "no photos to pick the cover from, finish");
            Utils.safeFinishActivity(this);
            return;
        }
        // One photo is picked, as for a person's cover.
        data.putBoolean("is-choose-cover", true);
        data.putBoolean("get-content", true);
        addContent(new ChooseAlbumCoverHost(), data, TAG);
    }
}
