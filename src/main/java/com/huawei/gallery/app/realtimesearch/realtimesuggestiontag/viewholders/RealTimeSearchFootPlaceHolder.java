/*
 * Holds an empty footer row whose height is set to the sub-slot start padding. The dimension used
 * depends on portrait or landscape at bind time.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.LayoutHelper;

public class RealTimeSearchFootPlaceHolder extends RecyclerView.ViewHolder {
    private static final String TAG = LogTags.getAppTag("RealTimeSearchFootPlaceHolder");

    public RealTimeSearchFootPlaceHolder(View itemView) {
        super(itemView);
    }

    /**
     * Setting the sublevel slot location padding to the foot placeholder.
     *
     * @param context Application context.
     */
    public void bindData(Context context) {
        // When no context is passed, it falls back to the global gallery context; if both are
        // null, the height is left unchanged.
        Context appContext = context == null ? GalleryUtils.getContext() : context;
        if (appContext == null) {
            GalleryLog.e(TAG, "context is null!");
            return;
        }
        // The orientation is checked on every bind, so rebinding after a rotation picks up the
        // other dimension.
        float padding = LayoutHelper.isPort()
                ? appContext.getResources().getDimension(R.dimen.real_time_search_sub_slot_padding_start)
                : appContext.getResources().getDimension(R.dimen.real_time_search_sub_slot_padding_start_land);
        ViewGroup.LayoutParams itemViewParams = itemView.getLayoutParams();
        // The cast truncates the fraction, e.g. 24.75 pixels becomes a height of 24.
        itemViewParams.height = (int) padding;
        // The params are applied again so that the changed height takes effect in layout.
        itemView.setLayoutParams(itemViewParams);
    }
}
