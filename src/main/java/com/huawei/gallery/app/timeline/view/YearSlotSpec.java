/*
 * Builds and caches one process-wide set of slot-layout settings for the timeline year view from
 * integer resources. The constructor picks a DeviceSpec by device type: foldable devices get a
 * FoldableDeviceSpec that also holds unfolded slot limits, lite phones use their own portrait and
 * landscape counts, and all other devices use the default year counts. Row count and
 * floating-window slot count come from the same resources on every device. The instance is built
 * from the first usable context, and later contexts do not change it.
 */
package com.huawei.gallery.app.timeline.view;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.gallery.view.config.Device;
import com.huawei.gallery.view.config.DeviceSpec;
import com.huawei.gallery.view.config.FoldableDeviceSpec;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.photos.R;

public class YearSlotSpec extends SlotSpec implements TimelineSpec {

    private int mRowCount;
    private static YearSlotSpec sInstance;

    private YearSlotSpec(Context context) {
        super(context);
        // With no context or resources the row count stays 0 and the remaining fields keep
        // whatever the superclass constructor set.
        if (context == null || context.getResources() == null) {
            return;
        }
        Device device = Device.getDevice(context);
        Resources res = context.getResources();
        mRowCount = res.getInteger(R.integer.timeline_row_count_year);
        mFloatingWindowSlotCount = res.getInteger(R.integer.floating_window_slot_count_year);
        switch (device) {
            case FOLDABLE:
                mDeviceSpec = getFoldableDeviceSpec(res);
                break;
            case LITE_PHONE:
                mDeviceSpec = getLitePhoneSpec(res);
                break;
            default:
                mDeviceSpec = getDefaultSpec(res);
                break;
        }
    }

    /**
     * Get instance of {@link YearSlotSpec}.
     * @param context {@link Context} is used to get resources.
     * @return An instance of {@link YearSlotSpec}.
     */
    public synchronized static YearSlotSpec getInstance(Context context) {
        // Returns null until a call supplies a context with resources; after that, the cached
        // instance is returned whatever context is passed.
        if (sInstance == null && context != null && context.getResources() != null) {
            sInstance = new YearSlotSpec(context);
        }
        return sInstance;
    }

    private DeviceSpec getDefaultSpec(Resources res) {
        int portSlotCount = res.getInteger(R.integer.timeline_port_slot_count_year);
        int landSlotCount = res.getInteger(R.integer.timeline_land_slot_count_year);
        return new DeviceSpec(portSlotCount, landSlotCount, 0);
    }

    private DeviceSpec getFoldableDeviceSpec(Resources res) {
        int portSlotCount = res.getInteger(R.integer.timeline_port_slot_count_year);
        int landSlotCount = res.getInteger(R.integer.timeline_land_slot_count_year);
        FoldableDeviceSpec foldableDeviceSpec = new FoldableDeviceSpec(portSlotCount, landSlotCount, 0);
        // The unfolded landscape and portrait limits are set as fields after construction, on top
        // of the normal portrait and landscape counts.
        foldableDeviceSpec.maxUnfoldLandSlotCount =
                res.getInteger(R.integer.timeline_album_unfold_land_slot_count_year);
        foldableDeviceSpec.maxUnfoldPortSlotCount =
                res.getInteger(R.integer.timeline_album_unfold_port_slot_count_year);
        return foldableDeviceSpec;
    }

    private DeviceSpec getLitePhoneSpec(Resources res) {
        int portSlotCount = res.getInteger(R.integer.timeline_lite_phone_port_slot_count_year);
        int landSlotCount = res.getInteger(R.integer.timeline_lite_phone_land_slot_count_year);
        return new DeviceSpec(portSlotCount, landSlotCount, 0);
    }

    @Override
    public int getRowCount() {
        return mRowCount;
    }
}
