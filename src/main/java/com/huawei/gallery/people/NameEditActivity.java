/*
 * Hosts the name-editing fragment in the generic gallery container layout and passes the launching
 * intent's extras to it as arguments. Without extras the activity finishes at once. On first
 * creation it adds a new NameEditFragment under the activity's simple class name as tag. After
 * recreation it looks up the restored fragment by that same tag instead of adding another.
 */
package com.huawei.gallery.people;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

public class NameEditActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getAppTag(NameEditActivity.class
            .getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);

        Intent intent = getIntent();
        SafeIntent safeIntent = new SafeIntent(intent);
        // The extras are read through SafeIntent both for this check and for the fragment
        // arguments below.
        if (intent == null || safeIntent.getExtras() == null) {
            GalleryLog.debug(TAG, "Lack of necessary parameters, can not be displayed properly!");
            finish();
            return;
        }

        // Adding again on recreation would place a second fragment over the one the fragment
        // manager already restored.
        if (null == savedInstanceState) {
            mContent = new NameEditFragment();
            mContent.setArguments(safeIntent.getExtras());
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.fragment_container, mContent, getClass()
                    .getSimpleName());
            transaction.commit();
        } else {
            // The tag must match the one used in add above, or the lookup finds nothing.
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), getClass()
                    .getSimpleName());
        }
    }

    @Override
    protected boolean needToRequestPermissions() {
        // Returning false tells the base activity to skip its permission request for this screen.
        return false;
    }
}
