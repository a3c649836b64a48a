/*
 * Hosts the partner album-set list screen. It sets the gallery activity layout and places a
 * HwPartnerListAlbumSetFragment in the fragment container, keeping it in mContent.
 */
package com.huawei.gallery.hwpartnerapp;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.photos.R;

public class HwPartnerListAlbumSetActivity extends AbstractGalleryActivity {

    private static final String TAG = LogTags.getHwPartnerTag("HwPartnerListAlbumSetActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_gallery_activity);

        // On a fresh start the fragment is added under the activity's simple class name. After
        // recreation the fragment manager has already restored it, so it is only looked up by that
        // same tag, which keeps a second copy from being added.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            mContent = new HwPartnerListAlbumSetFragment();
            transaction.add(R.id.fragment_container, mContent, getClass()
                    .getSimpleName());
            transaction.commit();
            GalleryLog.debug(TAG,"hwpartner HwPartnerListAlbumSetActivity onCreate----");
        } else {
            mContent = GalleryUtils.getContentFragment(
                    getSupportFragmentManager(), getClass().getSimpleName());
        }
    }
}
