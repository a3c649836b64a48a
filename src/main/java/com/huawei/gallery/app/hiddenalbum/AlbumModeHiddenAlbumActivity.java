/*
 * Opens the hidden-album screen for one media set by hosting an AlbumModeHiddenAlbumHost fragment.
 * On a fresh start it requires an intent, extras and a "media-path" string, and it finishes with a
 * logged error if any of them is missing. The whole extras bundle becomes the fragment's
 * arguments. After recreation the fragment is found again by the same tag instead of being added
 * twice.
 */
package com.huawei.gallery.app.hiddenalbum;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

public class AlbumModeHiddenAlbumActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag("AlbumModeHiddenAlbumActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);

        // A null savedInstanceState means a first launch. Otherwise the fragment manager restores
        // the fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                GalleryLog.error(TAG, "intent is null");
                return;
            }
            Bundle data = new SafeIntent(intent).getExtras();
            if (data == null) {
                finish();
                GalleryLog.error(TAG, "data is null");
                return;
            }
            // Only the presence of media-path is checked here, and the fragment receives the
            // entire bundle.
            String path = new SafeBundle(data).getString("media-path");
            if (path == null) {
                finish();
                GalleryLog.error(TAG, "media-path is null");
                return;
            }

            mContent = new AlbumModeHiddenAlbumHost();

            GalleryLog.info(TAG, "savedInstanceState is null");
            mContent.setArguments(data);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The activity's simple class name is the tag that the restore branch uses to look up
            // the fragment.
            transaction.add(R.id.fragment_container, mContent, this.getClass().getSimpleName());
            transaction.commit();
        } else {
            GalleryLog.info(TAG, "savedInstanceState is not null");
            mContent = GalleryUtils.getContentFragment(
                    getSupportFragmentManager(), this.getClass().getSimpleName());
        }
    }
}
