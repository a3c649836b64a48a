/*
 * Returns the local-deletion plural message sized by count whenever a context is given. The filter
 * type never changes the text, and a null context gives an empty string.
 */
package com.android.gallery3d.util.filter.syncswitch.syncswitchdropdownfilter;

import android.content.Context;

import com.android.gallery3d.R;
import com.huawei.gallery.actionbar.AlbumFilterType;

public class LocalSyncSwitchDropDownFilter extends BaseSyncSwitchDropDownFilter {
    @Override
    public String getRecycleMessage(Context context, AlbumFilterType type, int count) {
        String message = "";
        if (context == null) {
            return message;
        }
        if (!isRecycleParamsValid(type, count)) {
            // a plurals resource can only be read as a quantity string
            return context.getResources().getQuantityString(R.plurals.delete_file_from_local, count);
        }
        // Valid parameters give the same plural as the fallback above.
        message = context.getResources().getQuantityString(R.plurals.delete_file_from_local, count);
        return message;
    }
}
