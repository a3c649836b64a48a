/*
 * Chooses the delete confirmation text when only smart-storage sync is on. It maps the album
 * filter type to a checkbox message or a count-based plural, and a null context gives an empty
 * string.
 */
package com.android.gallery3d.util.filter.syncswitch.syncswitchdropdownfilter;

import android.content.Context;

import com.android.gallery3d.R;
import com.huawei.gallery.actionbar.AlbumFilterType;

public class SmartStorageSyncSwitchDropDownFilter extends BaseSyncSwitchDropDownFilter {
    @Override
    public String getRecycleMessage(Context context, AlbumFilterType type, int count) {
        String message = "";
        if (context == null) {
            return message;
        }
        // An UNSPECIFIED type or a count below 1 returns the checkbox message without reaching the
        // switch.
        if (!isRecycleParamsValid(type, count)) {
            return context.getResources()
                    .getString(R.string.delete_file_from_smart_storage_and_synced_albums_with_checkbox);
        }
        switch (type) {
            case ALL:
                message = context.getResources()
                        .getString(R.string.delete_file_from_smart_storage_and_synced_albums_with_checkbox);
                break;
            case SMART_STORAGE:
                message = context.getResources()
                        .getQuantityString(R.plurals.delete_file_from_smart_storage_and_synced_albums, count);
                break;
            case LOCAL:
                message = context.getResources().getQuantityString(R.plurals.delete_file_from_local, count);
                break;
            // CLOUD has no case here, so it gets the same checkbox message as ALL.
            default:
                message = context.getResources()
                        .getString(R.string.delete_file_from_smart_storage_and_synced_albums_with_checkbox);
        }
        return message;
    }
}
