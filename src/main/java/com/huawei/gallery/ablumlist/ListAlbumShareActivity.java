/*
 * Hosts a single album-list fragment chosen by the TYPE extra. SHARE_ALBUM shows the share list.
 * Any other value, with OTHER_ALBUM as the default, shows either a fragment from TvFeatureWrapper
 * on home-vision products or ListSetAlbumOtherFragment. The launch extras become the fragment's
 * arguments. The fragment is added under the class simple name so that a recreated activity can
 * look it up again.
 */
package com.huawei.gallery.ablumlist;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.ablumlist.fragment.ListSetAlbumOtherFragment;
import com.huawei.gallery.ablumlist.fragment.ListSetAlbumShareFragment;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.feature.tv.TvFeatureWrapper;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.Optional;

public class ListAlbumShareActivity extends AbstractGalleryActivity {
    /**
     * Extra key read in onCreate; its int value selects the fragment, and SHARE_ALBUM and
     * OTHER_ALBUM are the values it is compared against.
     */
    public static final String TYPE = "TYPE";
    public static final int SHARE_ALBUM = 1;
    public static final int OTHER_ALBUM = 2;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(decorateTvStyleIfNeeded(R.layout.layout_gallery_activity));

        // Only a fresh start builds a fragment, because after recreation the fragment manager
        // already holds the one added earlier, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle data = intent != null ? new SafeIntent(intent).getExtras() : null;
            if (data == null) {
                return;
            }
            mType = new SafeBundle(data).getInt(TYPE, OTHER_ALBUM);
            if (mType == SHARE_ALBUM) {
                mContent = new ListSetAlbumShareFragment();
            } else {
                // This is set on the extras bundle that later becomes the fragment's arguments, so
                // only the non-share fragments receive it.
                data.putBoolean("need-lazy-load", false);
                if (ProductShape.isHomeVision()) {
                    Optional<AbstractGalleryFragment> optionalFragment = TvFeatureWrapper
                        .createListAlbumSetFragment(getApplicationContext());
                    // The TV wrapper may return no fragment; that null is caught by the check
                    // below, which ends the activity.
                    mContent =
                        optionalFragment.isPresent()
                            ? optionalFragment.get()
                            : null;
                } else {
                    mContent = new ListSetAlbumOtherFragment();
                }
            }
            if (mContent == null) {
                GalleryLog.debug("ListAlbumShareActivity", "cant get Fragment");
                finish();
                return;
            }
            mContent.setArguments(data);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            // The tag is the class simple name, the same key the restore branch passes to
            // GalleryUtils.getContentFragment.
            trans.add(R.id.fragment_container, mContent, getClass().getSimpleName());
            trans.commit();
        } else {
            mContent =
                GalleryUtils.getContentFragment(getSupportFragmentManager(), getClass().getSimpleName());
        }
    }
}
