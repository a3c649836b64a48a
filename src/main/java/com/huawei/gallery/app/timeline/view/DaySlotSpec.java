/*
 * Process-wide slot spec for the day view. It borrows slot count and gap from the common album
 * spec and fixes the row count at one.
 */
package com.huawei.gallery.app.timeline.view;

import android.app.Activity;
import android.content.Context;

import com.huawei.gallery.view.config.Config;
import com.huawei.gallery.view.config.SlotSpec;

public class DaySlotSpec extends SlotSpec implements TimelineSpec {
    /**
     * Lazily created singleton that stays null until getInstance receives a context with
     * resources.
     */
    private static DaySlotSpec sInstance;
    private final SlotSpec mSlotSpec;

    private DaySlotSpec(Context context) {
        super(context);
        // Delegate for slot count and gap, fetched once at construction.
        mSlotSpec = Config.CommonAlbumSpec.getInstance(context);
    }

    public static synchronized DaySlotSpec getInstance(Context context) {
        // A null context, or one without resources, leaves the instance unset, so this may return
        // null. Once an instance exists, later contexts are ignored.
        if (sInstance == null && context != null && context.getResources() != null) {
            sInstance = new DaySlotSpec(context);
        }
        return sInstance;
    }

    @Override
    public int getSlotCount(Activity activity) {
        return mSlotSpec.getSlotCount(activity);
    }

    @Override
    public int getSlotGap() {
        return mSlotSpec.getSlotGap();
    }

    @Override
    public int getRowCount() {
        // Constant one, unlike MonthSlotSpec, which reads its row count from resources.
        return 1;
    }
}
