/*
 * Process-wide slot spec for the month timeline view. Row count, floating window slot count, and
 * portrait and landscape slot counts all come from integer resources. Foldable devices also get
 * unfolded maxima. getInstance builds the spec once and returns the same object afterwards.
 */
package com.huawei.gallery.app.timeline.view;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.gallery.view.config.Device;
import com.huawei.gallery.view.config.DeviceSpec;
import com.huawei.gallery.view.config.FoldableDeviceSpec;
import com.huawei.gallery.view.config.SlotSpec;
import com.huawei.photos.R;

public class MonthSlotSpec extends SlotSpec implements TimelineSpec {
    /**
     * Lazy singleton that stays null until a context with resources is given.
     */
    private static MonthSlotSpec sInstance;

    /**
     * Stays 0 if the constructor returned early because of a missing context or resources.
     */
    private int mRowCount;

    private MonthSlotSpec(Context context) {
        super(context);
        // Returning here leaves the inherited device spec and floating window count as the base
        // constructor set them.
        if (context == null || context.getResources() == null) {
            return;
        }
        Device device = Device.getDevice(context);
        Resources res = context.getResources();
        mRowCount = res.getInteger(R.integer.timeline_row_count_month);
        mFloatingWindowSlotCount = res.getInteger(R.integer.floating_window_slot_count_month);
        // A foldable device gets a spec that also carries unfolded portrait and landscape maxima.
        // Any other device gets only the portrait and landscape pair.
        if (device == Device.FOLDABLE) {
            mDeviceSpec = getFoldableDeviceSpec(res);
        } else {
            mDeviceSpec = getDefaultSpec(res);
        }
    }

    public static synchronized MonthSlotSpec getInstance(Context context) {
        if (sInstance == null && context != null && context.getResources() != null) {
            sInstance = new MonthSlotSpec(context);
        }
        return sInstance;
    }

    private DeviceSpec getDefaultSpec(Resources res) {
        final int slotCountPort = res.getInteger(R.integer.timeline_port_slot_count_month);
        final int slotCountLand = res.getInteger(R.integer.timeline_land_slot_count_month);
        return new DeviceSpec(slotCountPort, slotCountLand, 0);
    }

    private DeviceSpec getFoldableDeviceSpec(Resources res) {
        final int slotCountPort = res.getInteger(R.integer.timeline_port_slot_count_month);
        final int slotCountLand = res.getInteger(R.integer.timeline_land_slot_count_month);
        FoldableDeviceSpec spec = new FoldableDeviceSpec(slotCountPort, slotCountLand, 0);
        // Unfolded maxima are assigned to public fields after construction rather than passed to
        // the constructor.
        spec.maxUnfoldLandSlotCount =
                res.getInteger(R.integer.timeline_album_unfold_land_slot_count_month);
        spec.maxUnfoldPortSlotCount =
                res.getInteger(R.integer.timeline_album_unfold_port_slot_count_month);
        return spec;
    }

    @Override
    public int getRowCount() {
        return mRowCount;
    }
}
