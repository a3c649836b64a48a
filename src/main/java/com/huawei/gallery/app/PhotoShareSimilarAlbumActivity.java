/*
 * Hosts one fragment in the gallery layout's container and hands it the launching intent's extras
 * as arguments. A fresh start finishes the activity when the intent, its extras or their
 * media-path entry is missing. On recreation it reattaches the restored fragment, found by the
 * activity's simple class name used as tag.
 */
package com.huawei.gallery.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

public class PhotoShareSimilarAlbumActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag("GroupPhotoDetailActivity");

    @Override
    protected boolean needToRequestPermissions() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);
        boolean isValid = true;
        Intent intent = getIntent();
        SafeIntent safeIntent = new SafeIntent(intent);
        if (intent == null || safeIntent.getExtras() == null) {
            isValid = false;
        }
        if (isValid) {
            FragmentTransaction ft;
            // Only a first creation builds the fragment, because after recreation the fragment
            // manager already holds the restored one.
            if (savedInstanceState == null) {
                this.mContent = new PhotoShareSimilarAlbumHost();
                Bundle bundle = safeIntent.getExtras();
                if (new SafeBundle(bundle).getString("media-path") == null) {
                    GalleryLog.debug(TAG, "Media path is null,finish!");
                    finish();
                    return;
                }
                this.mContent.setArguments(bundle);
                ft = getSupportFragmentManager().beginTransaction();
                // This tag is the same one the recreation branch looks up.
                ft.add(R.id.fragment_container, this.mContent, getClass().getSimpleName());
                ft.commit();
            } else {
                this.mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), getClass().getSimpleName());
            }
            // Returning here leaves the finish path below for invalid input only.
            return;
        }
        GalleryLog.debug(TAG, "Lack of necessary parameters, can not be displayed properly!");
        finish();
    }
}
