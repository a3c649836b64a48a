/*
 * Shows the album list of one remote device, identified by a "device-id" extra, and finishes when
 * the extras or the id are missing. On first creation it attaches a fragment with the extras as
 * arguments: the TV list fragment on home-vision products when one is available, otherwise
 * DeviceAlbumSetFragment. On recreation it finds that fragment by its class-name tag and restores
 * the id, the name and the original extras saved in onSaveInstanceState. It then starts an
 * ActivityDeviceWatcher for the id, builds a DeviceAlbumSetPresenter when the fragment implements
 * the contract view, and on home-vision products shows a title bar with the device name. The
 * watcher is destroyed in onDestroy.
 */
package com.huawei.gallery.distributeshare.devicealbumset;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.MergeCardActionMode;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.AbstractGalleryFragment;
import com.huawei.gallery.distributeshare.utils.ActivityDeviceWatcher;
import com.huawei.gallery.feature.distributeshare.devicealbumset.DeviceAlbumSetContract;
import com.huawei.gallery.feature.tv.TvFeatureWrapper;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public class DeviceAlbumSetActivity extends AbstractGalleryActivity {
    private static final String INTENT_DATA = "intent-data";

    private DeviceAlbumSetPresenter mPresenter;
    private Bundle mData;
    private ActivityDeviceWatcher mDeviceWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(decorateTvStyleIfNeeded(R.layout.layout_gallery_activity));
        String deviceId;
        String deviceName;
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle data = null;
            if (intent != null) {
                data = new SafeIntent(intent).getExtras();
            }
            if (data == null) {
                finish();
                return;
            }
            mData = data;
            SafeBundle safeBundle = new SafeBundle(data);
            // Lazy loading is switched off in the extras bundle before it becomes the fragment's
            // arguments; the restore path sets the flag again on the saved copy.
            data.putBoolean("need-lazy-load", false);

            deviceId = safeBundle.getString("device-id");
            deviceName = safeBundle.getString("device-name");
            if (TextUtils.isEmpty(deviceId)) {
                finish();
                return;
            }
            TraceControllerUtils.beginSection("DeviceAlbumSetActivity.addFragment");
            mContent = createFragment();
            mContent.setArguments(data);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, mContent, getClass().getSimpleName());
            transaction.commit();
            TraceControllerUtils.endSection();
        } else {
            // The id and name come from the presenter's values saved in onSaveInstanceState, not
            // from the intent.
            deviceId = savedInstanceState.getString("device-id");
            deviceName = savedInstanceState.getString("device-name");
            mContent = GalleryUtils.getContentFragment(getSupportFragmentManager(),
                    getClass().getSimpleName());
            Bundle data = savedInstanceState.getBundle(INTENT_DATA);
            mData = data;
            if (data != null) {
                data.putBoolean("need-lazy-load", false);
                // The saved device id is written back into the restored arguments, so the fragment
                // still has it after recreation.
                data.putString("device-id", deviceId);
            }
            mContent.setArguments(data);
        }
        // The watcher is created on both paths once the id is known, and it is released in
        // onDestroy.
        mDeviceWatcher = new ActivityDeviceWatcher(this, deviceId);
        if (mContent instanceof DeviceAlbumSetContract.InterfaceView) {
            DeviceAlbumSetContract.InterfaceView view = (DeviceAlbumSetContract.InterfaceView) mContent;
            mPresenter = new DeviceAlbumSetPresenter(this, view, deviceId);
            mPresenter.setDeviceName(deviceName);
        }

        createActionbarIfNeeded(deviceName);
    }

    private void createActionbarIfNeeded(String title) {
        if (!ProductShape.isHomeVision()) {
            return;
        }
        // On home vision the bar enters merge-card mode with a back action on one side and none on
        // the other; if the mode cannot be entered, no title is shown.
        MergeCardActionMode mergeCardActionMode =
                getGalleryActionBar().enterMergeCardActionMode(false).orElse(null);
        if (mergeCardActionMode == null) {
            return;
        }
        mergeCardActionMode.setTitle(title);
        mergeCardActionMode.setBothAction(Action.BACK, Action.NONE);
        mergeCardActionMode.show();
    }

    protected AbstractGalleryFragment createFragment() {
        if (!ProductShape.isHomeVision()) {
            return new DeviceAlbumSetFragment();
        }
        // If the TV feature cannot supply its list fragment, the phone fragment is used instead.
        return TvFeatureWrapper.createListAlbumSetFragment(getApplicationContext())
                .orElse(new DeviceAlbumSetFragment());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        TraceControllerUtils.beginSection("DeviceAlbumSetActivity.onSaveInstanceState");
        if (mPresenter != null) {
            outState.putString("device-id", mPresenter.getDeviceId());
            outState.putString("device-name", mPresenter.getDeviceName());
        }
        // The original extras are saved so that recreation can rebuild the fragment arguments
        // without the intent.
        outState.putParcelable(INTENT_DATA, mData);
        super.onSaveInstanceState(outState);
        TraceControllerUtils.endSection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDeviceWatcher != null) {
            mDeviceWatcher.destroy();
        }
    }
}
