/*
 * Holds a slot section header: a title text and a "more" group whose tap reports the section's
 * device id and name to a MoreClickListener. Each bindData call sets the title and replaces the
 * tap handler.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.MoreClickListener;

public class RealTimeSearchSlotTitleHolder extends RecyclerView.ViewHolder {
    private static final String TAG = LogTags.getAppTag("RealTimeSearchSlotTitleHolder");
    private TextView mTitleContent;
    private LinearLayout mMoreGroup;
    /**
     * May be null, in which case taps on the "more" group do nothing.
     */
    private MoreClickListener mListener;

    public RealTimeSearchSlotTitleHolder(View itemView, MoreClickListener listener) {
        super(itemView);
        mTitleContent = itemView.findViewById(R.id.image_slots_type_title);
        mMoreGroup = itemView.findViewById(R.id.more);
        mListener = listener;
    }

    /**
     * Setting title of slot name.
     *
     * @param title Title words shown on UI.
     */
    public void bindData(String title, String deviceId, String deviceName) {
        GalleryLog.d(TAG, "bind data title:" + title);
        // Only the title view is checked; when it is missing, neither the title nor the tap
        // handler is set.
        if (mTitleContent == null) {
            GalleryLog.d(TAG, "bindData invalid title content!");
            return;
        }

        // A new handler is installed on every bind and captures this bind's device id and name, so
        // a recycled holder reports the section it currently shows.
        mMoreGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDistributeMoreClick(deviceId, deviceName);
                }
            }
        });
        mTitleContent.setText(title);
    }
}
