/*
 * Hosts a name-editing screen by placing a NameEditFragment, which receives this activity's intent
 * extras as its arguments, into the gallery layout's fragment container; without extras the
 * activity closes at once.
 */
package com.android.gallery3d.people;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.app.AbstractGalleryActivity;

public class NameEditActivity extends AbstractGalleryActivity {

    private static final String TAG = LogTags.getAppTag("NameEditActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);

        // The fragment depends on the intent extras, so the screen is closed before any fragment
        // is created when they are absent.
        if (getIntent() == null || getIntent().getExtras() == null) {
            GalleryLog.d(TAG, "Lack of necessary parameters, can not be displayed properly!");
            finish();
            return;
        }

        // On recreation the fragment manager restores the fragment itself, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mContent = new NameEditFragment();
            if (getIntent() == null || getIntent().getExtras() == null) {
                GalleryLog.d(TAG, "NameEditActivity finish!");
                finish();
                return;
            }
            mContent.setArguments(getIntent().getExtras());
            // The class simple name is the tag the else branch uses to find the restored fragment.
            transaction.add(R.id.fragment_container, mContent, getClass().getSimpleName());
            transaction.commit();
        } else {
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(),
                    getClass().getSimpleName());
        }
    }

    @Override
    protected boolean needToRequestPermissions() {
        // Tells the base activity that this screen asks for no permissions.
        return false;
    }
}
