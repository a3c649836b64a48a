/*
 * Builds the delete confirmation message from a plural string resource, with the recycle wait days
 * as its format argument. It uses the synced-photo wording when the cloud login and cloud photo
 * switch check passes, and the local wording otherwise.
 */
package com.huawei.gallery.util;

import android.content.res.Resources;

import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;

public class DeleteMsgUtil {
    public static final String TAG = LogTags.getAppTag("DeleteMsgUtil");

    public static String getDeleteTitle(Resources resource, MediaSet set, int selectedCount,
            boolean isSingleItem, boolean isAlbumDeletable, boolean isSinglePhotoDelete) {
        // Without resources or a set there is nothing to format, so the caller gets an empty
        // string.
        if (resource == null || set == null) return "";

        boolean showCloudOPrecaution = PhotoShareUtils.isHiCloudLoginAndCloudPhotoSwitchOpen();
        // A single item forces quantity 1 so the singular form is picked whatever selectedCount
        // holds.
        if (isSingleItem) {
            return showCloudOPrecaution ? resource.getQuantityString(R.plurals.delete_synced_photo_msg,
                    1, RecycleUtils.WAIT_DELETE_DAYS) : resource.getQuantityString(R.plurals.delete_local_photo_msg,
                    1, RecycleUtils.WAIT_DELETE_DAYS);
        }
        // Here selectedCount picks the plural form: with 3 selected, the resource's form for 3 is
        // used.
        return showCloudOPrecaution ? resource.getQuantityString(R.plurals.delete_synced_photo_msg,
                selectedCount, RecycleUtils.WAIT_DELETE_DAYS) : resource.getQuantityString(
                R.plurals.delete_local_photo_msg, selectedCount, RecycleUtils.WAIT_DELETE_DAYS);
    }

}
