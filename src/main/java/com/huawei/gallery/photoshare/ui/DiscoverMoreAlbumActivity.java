/*
 * Hosts the discover-more-albums fragment in the shared gallery container layout. On a fresh start
 * it requires intent extras, passes them to the fragment as arguments, and finishes at once when
 * there are none. On recreation it fetches the fragment the manager restored, looking it up by the
 * activity's simple class name instead of adding another. This screen turns permission requests
 * off.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.feature.tv.TvFeatureWrapper;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public class DiscoverMoreAlbumActivity extends AbstractGalleryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(decorateTvStyleIfNeeded(R.layout.layout_gallery_activity));
        // Only a fresh start adds the fragment; after recreation the fragment manager already
        // holds it, and adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle extras = (intent != null) ? new SafeIntent(intent).getExtras() : null;
            if (extras == null) {
                this.finish();
                return;
            }
            mContent = getDiscoverMoreAlbumFragment();
            mContent.setArguments(extras);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The simple class name is the tag that the restore branch searches for.
            transaction.add(R.id.fragment_container, mContent, getClass().getSimpleName());
            transaction.commit();
        } else {
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(), getClass().getSimpleName());
        }
    }

    private AbstractGalleryFragment getDiscoverMoreAlbumFragment() {
        // Home-vision devices get the fragment from the TV feature wrapper, and the phone fragment
        // when its Optional is empty. Other devices use the phone fragment.
        if (ProductShape.isHomeVision()) {
            return TvFeatureWrapper.createDiscoverMoreAlbumFragment(
                    getApplicationContext()).orElse(new DiscoverMoreAlbumFragment());
        } else {
            return new DiscoverMoreAlbumFragment();
        }
    }

    @Override
    protected boolean needToRequestPermissions() {
        return false;
    }
}
