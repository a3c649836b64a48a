package com.huawei.gallery.util.commonutils;

import android.content.res.Resources;

import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.photos.R;

/**
 * DeleteMsgUtil
 *
 */
public class DeleteMsgUtil {
    public static final String TAG = LogTags.getAppTag("DeleteMsgUtil");
    private DeleteMsgUtil() {
    }

    /**
     * Get delete title info.
     *
     * @param resouces resouces
     * @param mediaSet mediaSet
     * @return String delete title
     */
    public static String getDeleteTitle(Resources resouces, MediaSet mediaSet) {
        // Null inputs give an empty title instead of throwing.
        if (resouces == null || mediaSet == null) {
            return "";
        }

        // The synced-photo message is used only when the cloud login and photo switch check is
        // true. Otherwise the local message is used.
        boolean isHiCloudLoginAndCloudPhotoSwitchOpen = PhotoShareUtils.isHiCloudLoginAndCloudPhotoSwitchOpen();
        int days = RecycleUtils.WAIT_DELETE_DAYS;
        // The viewer deletes its one photo: the singular form, with days as the format argument.
        String title = isHiCloudLoginAndCloudPhotoSwitchOpen
                ? resouces.getQuantityString(R.plurals.delete_synced_photo_msg, 1, days)
                : resouces.getQuantityString(R.plurals.delete_local_photo_msg, 1, days);
        return title;
    }
}
