/*
 * Holds the row that shows the expand or collapse label. bindData chooses the label text from the
 * ExpandState and makes the row visible.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.ExpandState;

public class RealTimeSearchCollapseHolder extends RecyclerView.ViewHolder {
    private static final String TAG = LogTags.getAppTag("RealTimeSearchCollapseHolder");
    private TextView mIcon;

    public RealTimeSearchCollapseHolder(View itemView) {
        super(itemView);
        mIcon = itemView.findViewById(R.id.tv_expand);
    }

    /**
     * Setting text displayed on the expand and collapse holder.
     *
     * @param expandState Expand state.
     */
    public void bindData(Context context, ExpandState expandState) {
        // For NOT_DISPLAY the method returns before touching the view, so the text and visibility
        // from any earlier bind remain.
        if (context == null || expandState == ExpandState.NOT_DISPLAY) {
            GalleryLog.w(TAG, "bindData invalid context.");
            return;
        }

        // The label is the opposite of the state: EXPAND shows the collapse string, and any other
        // displayed state shows the expand string.
        boolean expandFlag = expandState == ExpandState.EXPAND;
        int resId = expandFlag ? R.string.collapse : R.string.expand;
        String iconText = context.getResources().getString(resId);
        mIcon.setText(iconText);
        // Visibility is forced to VISIBLE on each valid bind.
        mIcon.setVisibility(View.VISIBLE);
    }
}
