/*
 * Slot layout contract implemented by the day and month slot specs: slots per row, slot gap and
 * row count.
 */
package com.huawei.gallery.app.timeline.view;

import android.app.Activity;

public interface TimelineSpec {
    int getSlotCount(Activity activity);

    int getSlotGap();

    int getRowCount();
}
