/*
 * Shows a people-detail album. On a fresh start it needs the launching intent to carry extras with
 * a media-path string. It then marks the bundle as not coming from a single photo and adds a
 * PeopleDetailAlbumHost fragment to fragment_container, tagged with the class's simple name. A
 * missing intent, bundle or path finishes the activity instead. On recreation it looks up the
 * existing fragment by the same tag rather than adding a second one.
 */
package com.huawei.gallery.app;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

public class GroupPhotoDetailActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag("GroupPhotoDetailActivity");

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);
        if (savedInstanceState == null) {
            // mContent is set before the intent checks, so it is non-null even when the activity
            // finishes early.
            this.mContent = new PeopleDetailAlbumHost();
            if (getIntent() == null) {
                GalleryLog.debug(TAG, "intent is null,finish!");
                finish();
                return;
            }
            Bundle bundle = new SafeIntent(getIntent()).getExtras();
            if (bundle == null) {
                GalleryLog.debug(TAG, "bundle is null,finish!");
                finish();
            } else if (new SafeBundle(bundle).getString("media-path") == null) {
                GalleryLog.debug(TAG, "Media path is null,finish!");
                finish();
            } else {
                // The flag goes into the intent's own extras bundle before that bundle becomes the
                // fragment arguments, so the fragment always reads false.
                bundle.putBoolean("fromSinglePhoto", false);
                this.mContent.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_container, this.mContent, getClass().getSimpleName());
                transaction.commit();
            }
        } else {
            this.mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), getClass().getSimpleName());
        }
    }

    protected boolean needToRequestPermissions() {
        return false;
    }
}
