/*
 * Activity that shows the tag album tabs by hosting one PhotoShareTagAlbumTabManageHost fragment.
 * On a fresh start it needs intent extras containing "media-path"; it passes the whole bundle as
 * the fragment's arguments and adds the fragment under the activity's simple class name. On
 * recreation it looks up the existing fragment by that same tag instead of adding a new one.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.PhotoShareTagAlbumTabManageHost;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

public class PhotoShareTagAlbumSetActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag("PhotoShareTagAlbumSetActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);
        // A null saved state means a first launch; otherwise the fragment manager has already
        // restored the fragment.
        if (savedInstanceState == null) {
            mContent = new PhotoShareTagAlbumTabManageHost();
            Intent intent = getIntent();
            // Extras are read through SafeIntent. A missing intent or missing extras finishes the
            // activity without adding the fragment.
            Bundle bundle = intent != null ? new SafeIntent(intent).getExtras() : null;
            if (bundle == null) {
                GalleryLog.debug(TAG, "invalid data, end.");
                finish();
                return;
            }

            String mediaPath = bundle.getString("media-path");
            if (mediaPath == null) {
                GalleryLog.debug(TAG, "Media path is null,finish!");
                finish();
                return;
            }

            mContent.setArguments(bundle);
            GalleryLog.debug(TAG, "PhotoShareTagAlbumSetActivity start photosharetagalbumtabmanagerhost.");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // This tag must match the one used in the lookup below, or the restored fragment is
            // not found after recreation.
            transaction.add(R.id.fragment_container, mContent, this.getClass().getSimpleName());
            transaction.commit();
        } else {
            GalleryLog.debug(TAG, "PhotoShareTagAlbumSetActivity get content fragment.");
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), this.getClass().getSimpleName());
        }
    }

    @Override
    protected boolean needToRequestPermissions() {
        return false;
    }
}
