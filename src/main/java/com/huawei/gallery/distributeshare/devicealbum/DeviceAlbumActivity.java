/*
 * Hosts the device album screen. On first creation it reads the launching intent's extras,
 * requires a "media-path" string in them, and attaches a DeviceAlbumFragment that receives those
 * extras as its arguments. On recreation it looks that fragment up again by the activity's simple
 * class name. On both paths, if the fragment implements the contract's view interface, a new
 * DeviceAlbumPresenter is built around it and handed back through setPresenter, so the presenter
 * is rebuilt on every onCreate even when the fragment survives.
 */
package com.huawei.gallery.distributeshare.devicealbum;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.feature.distributeshare.devicealbum.DeviceAlbumContract;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;

import java.util.Optional;

public class DeviceAlbumActivity extends AbstractGalleryActivity {
    private static final String TAG = LogTags.getDistributeSharedTag("DeviceAlbumActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_activity);
        if (savedInstanceState == null) {
            mContent = new DeviceAlbumFragment();
            // A missing intent and missing extras both give an empty Optional, so the activity
            // closes before any fragment is added.
            Bundle data = getExtras().orElse(null);
            if (data == null) {
                finish();
                return;
            }
            String mediaPath = new SafeBundle(data).getString("media-path");
            if (mediaPath == null) {
                GalleryLog.debug(TAG, "Media path is null,finish!");
                finish();
                return;
            }
            mContent.setArguments(data);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag is the simple class name, the same key the else branch uses to find the
            // fragment after recreation.
            transaction.add(R.id.fragment_container, mContent, getClass().getSimpleName());
            transaction.commit();
        } else {
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(),
                    getClass().getSimpleName());
        }
        if (mContent instanceof DeviceAlbumContract.InterfaceView) {
            DeviceAlbumContract.InterfaceView view =
                    (DeviceAlbumContract.InterfaceView) mContent;
            DeviceAlbumContract.InterfacePresenter presenter =
                    new DeviceAlbumPresenter(view);
            view.setPresenter(presenter);
        }
    }

    private Optional<Bundle> getExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(new SafeIntent(intent).getExtras());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
