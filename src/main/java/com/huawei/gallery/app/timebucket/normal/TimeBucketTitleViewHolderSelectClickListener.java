package com.huawei.gallery.app.timebucket.normal;

import android.view.View;

import com.huawei.gallery.app.timebucket.TimeBucketPositionType;

class TimeBucketTitleViewHolder$1 implements View.OnClickListener {
    final TimeBucketTitleViewHolder holder;
    final TimeBucketPositionType positionType;

    TimeBucketTitleViewHolder$1(TimeBucketTitleViewHolder holder, TimeBucketPositionType timeBucketPositionType) {
        this.holder = holder;
        this.positionType = timeBucketPositionType;
    }

    @Override
    public void onClick(View v) {
        // The holder's listener must be set before the first click arrives.
        this.holder.mSelectListener.onSelectTitleClick(this.positionType);
    }
}
