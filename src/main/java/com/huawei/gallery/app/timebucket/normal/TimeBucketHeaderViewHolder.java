/*
 * Holds a header row view for the time-bucket list and adds nothing to ViewHolder.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TimeBucketHeaderViewHolder extends RecyclerView.ViewHolder {

    public TimeBucketHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
