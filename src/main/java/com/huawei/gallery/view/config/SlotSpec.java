/*
 * Works out how many slot columns a grid shows for the current window. Column limits come from the
 * attached DeviceSpec when one is set, otherwise from this spec's own fields, which stay -1 until
 * assigned. getSlotCount scales the device maximum for the current orientation by the share of the
 * screen width the window occupies. It returns fixed values for a missing activity, a suspension
 * window or a missing device spec.
 */
package com.huawei.gallery.view.config;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.util.ProductShape;

public abstract class SlotSpec extends Configurable {
    private static final int INITIALIZE_VALUE = -1;
    private static final int TOTAL_WEIGHT = 10;
    private static final String TAG = LogTags.getAppTag(SlotSpec.class.getSimpleName());
    /**
     * Column count returned in suspension window mode, before any device spec is consulted.
     */
    protected int mFloatingWindowSlotCount = 4;
    int landSlotCount = INITIALIZE_VALUE;
    int landSlotCountMultiWindow = INITIALIZE_VALUE;
    protected DeviceSpec mDeviceSpec;
    int portSlotCount = INITIALIZE_VALUE;
    int portSlotCountMultiWindow = INITIALIZE_VALUE;
    int slotGap = INITIALIZE_VALUE;
    int tahitiFoldLandSlotCount = INITIALIZE_VALUE;
    int tahitiFoldPortSlotCount = INITIALIZE_VALUE;
    int tahitiLandSlotCount = INITIALIZE_VALUE;
    int tahitiPortSlotCount = INITIALIZE_VALUE;

    /**
     * A null context is only logged, and construction continues.
     */
    public SlotSpec(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "invalid context!");
        }
    }

    /**
     * PC mode counts as landscape and multi-window as portrait; otherwise the layout helper
     * decides.
     */
    public boolean isPort(Activity activity) {
        return !ProductShape.isPcMode(activity) ? !MultiWindowStatusHolder.isInMultiWindowMode() ? LayoutHelper.isPort(activity) : true : false;
    }

    /**
     * The columns in portrait: the device spec's count, else this spec's own.
     */
    public int getPortSlotCount() {
        return mDeviceSpec != null ? mDeviceSpec.getMaxPortSlotCount() : portSlotCount;
    }

    /**
     * The columns in landscape: the device spec's count, else this spec's own.
     */
    public int getLandSlotCount() {
        return mDeviceSpec != null ? mDeviceSpec.getMaxLandSlotCount() : landSlotCount;
    }

    public int getSlotGap() {
        if (this.mDeviceSpec != null) {
            return this.mDeviceSpec.slotGap;
        }
        return this.slotGap;
    }

    /**
     * Every return path closes the trace section opened here.
     */
    public int getSlotCount(Activity activity) {
        TraceControllerUtils.beginSection("getSlotCount");
        if (activity == null) {
            GalleryLog.error(TAG, "activity is null!");
            TraceControllerUtils.endSection();
            return 4;
        } else if (MultiWindowStatusHolder.isInSuspensionWindowMode()) {
            GalleryLog.debug(TAG, "isInSuspensionWindowMode: " + this.mFloatingWindowSlotCount);
            TraceControllerUtils.endSection();
            return this.mFloatingWindowSlotCount;
        } else if (this.mDeviceSpec == null) {
            GalleryLog.error(TAG, "mDeviceSpec is null!");
            TraceControllerUtils.endSection();
            return 4;
        } else {
            StringBuilder sb = new StringBuilder("getSlotCount ");
            double ratio;
            int count;
            int maxCount;
            boolean isSplitMode = UIUtils.isSplitMode(activity);
            sb.append("isSplitMode: ").append(isSplitMode);
            DisplayMetrics displayMetrics = getDisplayMetrics(activity);
            // Orientation here comes from the real display size, not from isPort(activity).
            boolean isPort = displayMetrics.heightPixels > displayMetrics.widthPixels;
            // The ratio is the share of the screen width this window takes up.
            if (isSplitMode) {
                // In split mode, a panel weight read from resources is divided by TOTAL_WEIGHT;
                // for example, a weight of 4 gives a ratio of 0.4.
                count = activity.getResources().getInteger(34275329);
                ratio = count / (double) TOTAL_WEIGHT;
                sb.append(", panelWeight: ").append(count);
            } else {
                count = activity.getResources().getConfiguration().screenWidthDp;
                maxCount = UIUtils.dp2Px(activity, count);
                int deviceWidth = displayMetrics.widthPixels;
                sb.append(", windowWidth: ").append(maxCount);
                sb.append(", deviceWidth: ").append(deviceWidth);
                sb.append(", screenWidthDp: ").append(count);
                // maxCount briefly holds the window width in pixels, capped at the real display
                // width so the ratio stays at most 1.
                maxCount = Math.min(maxCount, deviceWidth);
                // A zero width, as when no WindowManager filled the metrics, gives a ratio of 1
                // instead of dividing by zero.
                if (Utils.equal((float) deviceWidth, 0.0f)) {
                    ratio = 1.0d;
                } else {
                    ratio = maxCount / (double) deviceWidth;
                }
            }
            sb.append(", ratio: ").append(ratio);
            if (isPort) {
                maxCount = this.mDeviceSpec.getMaxPortSlotCount();
            } else {
                maxCount = this.mDeviceSpec.getMaxLandSlotCount();
            }
            sb.append(", isPort: ").append(isPort);
            sb.append(", maxCount: ").append(maxCount);
            // Example: a 1080 px window on a 2160 px landscape display gives a ratio of 0.5. With
            // a landscape maximum of 8, that is ceil(4.0) = 4.
            int res = (int) Math.ceil(((double) maxCount) * ratio);
            // A narrow window can round down to one column or none, so results below 2 are raised
            // to 2.
            if (res < 2) {
                res = 2;
            }
            GalleryLog.debug(TAG, sb.toString());
            TraceControllerUtils.endSection();
            return res;
        }
    }

    /**
     * Fills real full-display metrics from the window service. If that service is not a
     * WindowManager, the metrics keep their default zero sizes, which reads as landscape.
     */
    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Object manager = context.getSystemService("window");
        if (manager instanceof WindowManager) {
            ((WindowManager) manager).getDefaultDisplay().getRealMetrics(metrics);
        }
        return metrics;
    }
}
