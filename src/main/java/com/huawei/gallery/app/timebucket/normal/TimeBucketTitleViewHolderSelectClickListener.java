/*
 * Forwards a tap on a group title's selection mark to the title holder's select listener, with the
 * timeline position captured when this listener was built.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.view.View;

import com.huawei.gallery.app.timebucket.TimeBucketPositionType;

class TimeBucketTitleViewHolderSelectClickListener implements View.OnClickListener {
    final TimeBucketTitleViewHolder holder;
    final TimeBucketPositionType positionType;

    TimeBucketTitleViewHolderSelectClickListener(TimeBucketTitleViewHolder holder, TimeBucketPositionType timeBucketPositionType) {
        this.holder = holder;
        this.positionType = timeBucketPositionType;
    }

    @Override
    public void onClick(View v) {
        // The holder's listener must be set before the first click arrives.
        this.holder.mSelectListener.onSelectTitleClick(this.positionType);
    }
}
