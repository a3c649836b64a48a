package com.huawei.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.view.app.singlephoto.KeyguardPhotoBrowser;

/**
 * The album of the magazine lock screen's pictures (KeyguardManager). The lock screen's pictures
 * are shown only to a user who agreed to its policy: until then the policy asks first, agreeing
 * turns the magazine lock screen on, and declining closes the album.
 */
public class KeyguardAlbumHost extends SlotAlbumHost implements UserAgreementDialog.ActionCallback {
    static final String PREFERENCE = "keyguard_album";
    static final String KEY_USER_AGREED = "user_agreed";

    private static final String TAG = LogTags.getAppTag("KeyguardAlbumHost");

    private UserAgreementDialog mAgreementDialog;

    @Override
    public void onResume() {
        super.onResume();
        Context context = getActivity();
        if (context != null && !isUserAgreed(context) && mAgreementDialog == null) {
            mAgreementDialog = new UserAgreementDialog(context, this, false);
            mAgreementDialog.show();
        }
    }

    /**
     * The lock screen's pictures open in their own viewer, which likes, unlikes and removes them.
     */
    @Override
    protected void createPhotoBrowser() {
        mPhotoBrowser = new KeyguardPhotoBrowser((AbstractGalleryActivity) mActivity,
                (CommonAlbumDataLoader) mDataLoader,
                (ViewGroup) getActivity().findViewById(getViewId("gallery_main_root")));
    }

    /**
     * Whether the user agreed to the policy of the magazine lock screen.
     */
    static boolean isUserAgreed(Context context) {
        return SharePreferenceUtils.getBoolean(context, PREFERENCE, KEY_USER_AGREED, false);
    }

    @Override
    public void onConfirm(boolean value) {
        mAgreementDialog = null;
        Context context = getActivity();
        if (context != null) {
            SharePreferenceUtils.putBoolean(context, PREFERENCE, KEY_USER_AGREED, true);
        }
        GalleryLog.debug(TAG, "policy agreed");
    }

    @Override
    public void onCancel(boolean value) {
        mAgreementDialog = null;
        Activity activity = getActivity();
        GalleryLog.debug(TAG, "policy declined, close the album");
        if (activity != null) {
            Utils.safeFinishActivity(activity);
        }
    }
}
