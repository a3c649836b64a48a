package com.huawei.gallery.app.timebucket.normal;

import android.view.View;

import com.huawei.gallery.app.timebucket.TimeBucketPositionType;

/**
 * Clicks on a timeline cell or group title, reported by the view holders to their adapter with
 * the cell's position in the timeline.
 */
public interface SelectionImageClickListener {
    /**
     * The selection mark of an item was tapped.
     */
    void onSelectItemClick(TimeBucketPositionType positionType);

    /**
     * The selection mark of a group title was tapped: the whole group is toggled.
     */
    void onSelectTitleClick(TimeBucketPositionType positionType);

    /**
     * The preview button of an item was tapped: the item opens in the photo browser.
     */
    void onEnterPhotoBrowseClick(View view, TimeBucketPositionType positionType);

    /**
     * The thumbnail itself was tapped.
     */
    void onSimpleDraweeItemClick(View view, TimeBucketPositionType positionType);
}
