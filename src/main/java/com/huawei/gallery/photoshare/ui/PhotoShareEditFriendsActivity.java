/*
 * Hosts the friend-editing fragment in the shared gallery activity layout and passes the launch
 * intent's extras through as the fragment's arguments. A launch without an intent or without
 * extras finishes immediately.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

public class PhotoShareEditFriendsActivity extends AbstractGalleryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Extras are read through SafeIntent rather than directly from the raw intent.
        SafeIntent safePhotoShareSliderActivity = new SafeIntent(intent);

        if (getIntent() != null && safePhotoShareSliderActivity.getExtras() != null) {
            setContentView(R.layout.layout_gallery_activity);
            // On a fresh start the fragment is added under the class's simple name as its tag.
            // After recreation, the restored fragment is looked up by that same tag instead of
            // adding a second one.
            if (savedInstanceState == null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                mContent = new PhotoShareEditFriendsFragment();
                mContent.setArguments(safePhotoShareSliderActivity.getExtras());
                fragmentTransaction.add(R.id.fragment_container, mContent, getClass().getSimpleName());
                fragmentTransaction.commit();
            } else {
                mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), getClass().getSimpleName());
            }
        } else {
            finish();
        }
    }

    @Override
    protected boolean needToRequestPermissions() {
        return false;
    }

}
