/*
 * Chooses the delete confirmation text for when both cloud and smart-storage sync are on. The
 * album filter type selects either the fixed checkbox message or a plural message sized by the
 * item count, and a null context yields an empty string.
 */
package com.android.gallery3d.util.filter.syncswitch.syncswitchdropdownfilter;

import android.content.Context;

import com.android.gallery3d.R;
import com.huawei.gallery.actionbar.AlbumFilterType;

public class AllSyncSwitchDropDownFilter extends BaseSyncSwitchDropDownFilter {
    @Override
    public String getRecycleMessage(Context context, AlbumFilterType type, int count) {
        String message = "";
        if (context == null) {
            return message;
        }
        // An UNSPECIFIED type or a count of zero or less skips the switch and returns the checkbox
        // message.
        if (!isRecycleParamsValid(type, count)) {
            return context.getResources().getString(R.string.delete_file_from_all_with_checkbox);
        }
        switch (type) {
            case ALL:
                message = context.getResources().getString(R.string.delete_file_from_all_with_checkbox);
                break;
            case LOCAL:
                // getQuantityString picks the plural form from count, so 1 item and 5 items can
                // get different wording.
                message = context.getResources().getQuantityString(R.plurals.delete_file_from_local, count);
                break;
            case CLOUD:
                message = context.getResources().getQuantityString(R.plurals.delete_file_from_cloud_and_synced_albums, count);
                break;
            case SMART_STORAGE:
                message = context.getResources().getQuantityString(R.plurals.delete_file_from_smart_storage_and_synced_albums, count);
                break;
            default:
                message = context.getResources().getString(R.string.delete_file_from_all_with_checkbox);
        }
        return message;
    }
}
