/*
 * Handles the server's reply to a change of the only-self-can-add privilege, where 0 counts as the
 * switch being on. On failure the switch is set back to the opposite state. On success the new
 * state is reported as event 93. mIsSeverDone is set in every case.
 */
package com.huawei.gallery.photoshare.ui;

import com.android.gallery3d.util.ReportToBigDataUtils;
import com.google.gson.JsonObject;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;

class PhotoShareEditFriendsFragmentPrivilegeCallback implements CloudCallbackDispatcher.ShareAlbumPrivilegeModifiedCallbacks {
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentPrivilegeCallback(PhotoShareEditFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public void onShareAlbumPrivilegeModified(HttpResult ret, String shareId, int onlyByteSelfCanBeAdded) {
        boolean isStatusOn = false;
        // Same as testing the value against 0; for example 1 becomes "1", which gives Off on
        // success or checkSwitch(true) on failure.
        if ("0".equalsIgnoreCase(String.valueOf(onlyByteSelfCanBeAdded))) {
            isStatusOn = true;
        }
        if (ret == null || !ret.isSuccess()) {
            this.fragment.checkSwitch(!isStatusOn);
        } else {
            JsonObject switchStatus = new JsonObject();
            // For example, the report sent on success is {"Status":"On"}.
            switchStatus.addProperty("Status", isStatusOn ? "On" : "Off");
            ReportToBigDataUtils.report(93, switchStatus.toString());
        }
        this.fragment.mIsSeverDone = true;
    }
}
