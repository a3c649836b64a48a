/*
 * Receives account manager callbacks for the account fragment. Event type 1 opens the account
 * center in the fragment's activity, and other types are only logged. Any error starts a
 * photo-share login through the application context. Account updates are ignored.
 */
package com.android.gallery3d.settings;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

class CloudLoginHandler implements HicloudAccountManager.AccountChangeListener {

    final HicloudAccountFragment fragment;
    CloudLoginHandler(HicloudAccountFragment accFragment){
        fragment = accFragment;
    }

    @Override
    public void onAccountChange(int eventType) {
        if (eventType == 1) {
            HicloudAccountManager.getInstance().openAccountCenter(fragment.getActivity());
        } else {
            GalleryLog.debug(HicloudAccountFragment.TAG, "other intExtra: " + eventType);
        }
    }

    @Override
    public void onError(int errorCode) {
        PhotoShareUtils.login(fragment.getActivity().getApplicationContext());
    }

    @Override
    public void onAccountUpdate() {

    }
}
