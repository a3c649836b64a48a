/*
 * Computes the pixel geometry of the time-bucket photo grid and converts between a scroll offset
 * and an adapter position. The column count and gap depend on device shape, orientation, window
 * mode and view mode. The cell height comes from the screen width, less side margins and column
 * gaps, divided by the column count. Each group is a title followed by rows of cells with gaps
 * between rows. getRange, getPositionByOffset and getOffsetByPosition walk the group list in
 * order, summing these heights. The current view mode is held as static state, read and written
 * through getMode and setMode.
 */
package com.huawei.gallery.app.timebucket.normal;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.ProductShape;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.app.timebucket.irregular.IrregularLayoutHelper;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.ui.IrregularItemInfo;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.ResourceUtils;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.config.Config;

import java.util.ArrayList;
import java.util.List;

public class TimeBucketConstants {

    private static final String TAG = LogTags.getAppTag(TimeBucketConstants.class.getSimpleName());
    /**
     * Shared by every caller and stays DAY until setMode is called.
     */
    private static TimeBucketPageViewMode sCurrentMode = TimeBucketPageViewMode.DAY;

    /**
     * Adds the height of each non-null group to the incoming sum and returns the total; a null
     * list returns 0 and drops the sum. A group's rows count its items plus the extra cells the
     * irregular layout adds, so with 4 columns, 10 items and 2 extra cells give 3 rows; with a
     * 100px cell, a 40px title and a 4px gap that group adds 3*100+40+2*4 = 348.
     */
    public static int getRange(Context context, List<AbsGroupData> groupDataList,
            TimeBucketPageViewMode mode, int sum) {
        if (groupDataList == null) {
            GalleryLog.e(TAG, "groupDataList is null");
            return 0;
        }
        // These metrics do not depend on the group, so they are read once before the loop.
        int itemHeight = getItemHeight(context, mode);
        int groupTitleHeight = TimeBucketTitle.getInstance().getTitleHeight(
                GalleryUtils.getTimeBucketGridTitleLayoutId());
        int slotCount = getSpancCount(context, mode);
        int slotGap = getSlotGap(context, mode);
        for (int i = 0, count = groupDataList.size(); i < count; i++) {
            if (groupDataList.get(i) == null) {
                GalleryLog.d(TAG, "getRange group null:" + i);
                continue;
            }
            int rowCount = getRowCount(groupDataList.get(i).getCount() +
                    groupDataList.get(i).getIncreasedByIrregulayOut(), slotCount);
            sum += rowCount * itemHeight + groupTitleHeight;
            sum += (rowCount - 1) * slotGap;
        }
        GalleryLog.d(TAG, " sum is " + sum);
        return sum;
    }

    /**
     * Returns how much one group's height changes when its image count goes from old to new,
     * ignoring irregular extra cells; with 4 columns, going from 8 to 9 images adds a row, so the
     * result is itemHeight + slotGap.
     */
    public static int getRangeDiffBySingleGroupDataLayout(Context context, int oldImageTotalCount,
            int newImageTotalCount, TimeBucketPageViewMode mode) {
        int itemHeight = getItemHeight(context, mode);
        int groupTitleHeight = TimeBucketTitle.getInstance().getTitleHeight(
                GalleryUtils.getTimeBucketGridTitleLayoutId());
        int slotCount = getSpancCount(context, mode);
        int slotGap = getSlotGap(context, mode);
        int initialGroupSize = getGroupSize(groupTitleHeight, oldImageTotalCount, slotCount, itemHeight, slotGap);
        int newGroupSize = getGroupSize(groupTitleHeight, newImageTotalCount, slotCount, itemHeight,
                slotGap);
        GalleryLog.d(TAG, " initialGroupSize " + initialGroupSize);
        return (newGroupSize - initialGroupSize);
    }

    /**
     * Title height, plus every row, plus one gap between each pair of adjacent rows.
     */
    private static int getGroupSize(int groupTitleHeight, int imageCount, int slotCount,
            int itemHeight, int slotGap) {
        int rowCount = getRowCount(imageCount, slotCount);
        int initialGroupSize = groupTitleHeight;
        initialGroupSize += rowCount * itemHeight;
        initialGroupSize += ((rowCount - 1) * slotGap);
        return initialGroupSize;
    }

    /**
     * Cells are square, so the height equals the width: the usable width divided by the column
     * count and rounded up. For example, 1080px wide with no side margin, 4 columns and a 4px gap
     * gives ceil((1080-12)/4) = 267.
     */
    public static int getItemHeight(Context context, TimeBucketPageViewMode mode) {
        int spancCount = getSpancCount(context, mode);
        int slotGap = getSlotGap(context, mode);
        return (int) Math.ceil((getScreenWidth(context) - getDoubleSideWidth(context) -
                (spancCount - 1) * slotGap) / (double) spancCount);
    }

    /**
     * Home vision devices use two 48dp margins; other products take the width from ProductFeature.
     */
    private static int getDoubleSideWidth(Context context) {
        return ProductShape.isHomeVision() ? context.getResources().getDimensionPixelSize(
                R.dimen.margin_48dp) + context.getResources().getDimensionPixelSize(
                        R.dimen.margin_48dp) : ProductFeature.getDoubleSideWidth();
    }

    public static int getScreenWidth(Context context) {
        int screenWidth;
        // A null context falls back to the context held by GalleryUtils.
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // If the resource metrics report no width, the real display metrics are read from the
        // WindowManager. If the service is not a WindowManager, the non-positive width is returned
        // as it is.
        if (screenWidth <= 0) {
            Object windowManager = context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager instanceof WindowManager) {
                WindowManager manager = (WindowManager) windowManager;
                DisplayMetrics dm = new DisplayMetrics();
                manager.getDefaultDisplay().getRealMetrics(dm);
                screenWidth = dm.widthPixels;
                GalleryLog.e(TAG, "getScreenWidth from WindowManager");
            } else {
                GalleryLog.e(TAG, "getScreenWidth WindowManager is null");
            }
        }
        return screenWidth;
    }

    /**
     * The count is chosen in this order: home vision uses a fixed 6; a suspension window uses 8 in
     * month mode and 4 otherwise; otherwise the portrait or landscape value comes from the slot
     * view spec. A null mode is handled like DAY.
     */
    public static int getSpancCount(Context context, TimeBucketPageViewMode mode) {
        if (ProductShape.isHomeVision()) {
            return 6;
        }
        boolean isPort = LayoutHelper.isPort();
        boolean isOverLayWindowMode = MultiWindowStatusHolder.isInMultiWindowMode();
        int columnCount;
        boolean isSuspensionMode = MultiWindowStatusHolder.isInSuspensionWindowMode(context);
        if (isSuspensionMode) {
            if (mode == TimeBucketPageViewMode.MONTH) {
                columnCount = 8;
            } else {
                columnCount = 4;
            }
        } else if (isPort) {
            if (mode == TimeBucketPageViewMode.DAY || mode == null) {
                columnCount = Config.LocalCameraAlbumPage.get(context).getSlotViewSpec()
                        .getSlotCountByDay(true);
            } else {
                columnCount = Config.LocalCameraAlbumPage.get(context).getSlotViewSpec()
                        .getSlotPortColCountByMonth(context);
            }
            // In portrait, a full-display product in multi-window mode halves the column count
            // with integer division.
            if (ProductShape.isFullDisplay() && isOverLayWindowMode) {
                columnCount = columnCount / 2;
            }
        } else {
            if (mode == TimeBucketPageViewMode.DAY || mode == null) {
                columnCount = Config.LocalCameraAlbumPage.get(context).getSlotViewSpec()
                        .getSlotCountByDay(false);
            } else {
                columnCount = Config.LocalCameraAlbumPage.get(context).getSlotViewSpec()
                        .getSlotLandColCount(mode, isOverLayWindowMode);
            }
            // In landscape, multi-window mode outside PC mode halves the count but keeps at least
            // 2, so 5 becomes 2 and 7 becomes 3.
            if (isOverLayWindowMode && !ProductShape.isPcMode(context)) {
                columnCount = columnCount / 2;
                columnCount = columnCount > 2 ? columnCount : 2;
            }
        }
        return columnCount;
    }

    public static void setMode(TimeBucketPageViewMode mode) {
        sCurrentMode = mode;
    }

    public static TimeBucketPageViewMode getMode() {
        return sCurrentMode;
    }

    /**
     * With rowCount 0 the result is the title height minus one gap.
     */
    public static int getGroupHeight(int rowCount, int itemHeight, int groupTitleHeight,
            int slotGap) {
        return groupTitleHeight + rowCount * itemHeight + (rowCount - 1)
                * slotGap;
    }

    /**
     * Uses ceiling division, so 10 images in 4 columns give 2+1 = 3 rows and 8 give 2. A negative
     * count gives 0. On home vision, a group that fits within the square item's rows always takes
     * that fixed row count. A slotCount of zero throws ArithmeticException.
     */
    public static int getRowCount(int imageCount, int slotCount) {
        if (imageCount < 0) {
            return 0;
        }
        if (ProductShape.isHomeVision() && imageCount <= IrregularItemInfo.IrregularItemType.SQUARE_TYPE
                .getRow() * slotCount) {
            return IrregularItemInfo.IrregularItemType.SQUARE_TYPE.getRow();
        }
        return (imageCount % slotCount == 0 ? 0 : 1) + imageCount / slotCount;
    }

    /**
     * A null context gives 0; otherwise the result is the intrinsic width of the fast-scroll thumb
     * drawable.
     */
    public static int getVerticalThumbDrawableWidth(Context context) {
        if (context == null) {
            GalleryLog.e(TAG, "context is null");
            return 0;
        }
        Resources res = context.getResources();
        return ResourceUtils.getDrawable(res, R.drawable.fastscroll_thumb).getIntrinsicWidth();
    }

    public static int getSlotGap(Context context, TimeBucketPageViewMode mode) {
        // Month mode has no gap, so cells touch.
        if (mode == TimeBucketPageViewMode.MONTH) {
            return 0;
        }
        // 33620186 is a system dimension resource id
        return ProductShape.isHomeVision() ?
                UIUtils.getSystemDimen(context, 33620186) :
                Config.LocalCameraAlbumPage.get(context).getSlotViewSpec().getSlotGap();
    }

    /**
     * Get positionInfo with given scrollHeight
     *
     * @param context    contexts to get metrics info
     * @param groupList groupDataList
     * @param mode       pageView mode
     * @param offset     scroll offset
     * @return value[0] group position
     *         value[1] remainHeight
     */
    public static int[] getPositionByOffset(Context context,
            List<AbsGroupData> groupList,
            TimeBucketPageViewMode mode, int offset,
            IrregularLayoutHelper layoutHelper) {
        int slotCount = getSpancCount(context, mode);
        int itemHeight = getItemHeight(context, mode);
        int groupTitleHeight = TimeBucketTitle.getInstance().getTitleHeight(
                GalleryUtils.getTimeBucketGridTitleLayoutId());
        int slotGap = getSlotGap(context, mode);
        // If the list is empty or the offset runs past every group, both values stay 0.
        int[] group = new int[2];
        if (groupList == null) {
            groupList = new ArrayList<AbsGroupData>();
        }
        int size = groupList.size();
        int i = 0;
        int height;
        // Starts at 1 and, for each skipped group, advances by that group's item count plus one
        // for its title.
        int position = 1;
        while (i < size) {
            int count = groupList.get(i).getCount();
            final long groupTime = groupList.get(i).getEndDateTaken();
            final int increasedByIrregulayOut =
                    groupList.get(i).getIncreasedByIrregulayOut();

            int groupHeight = getGroupHeight(getRowCount(count + increasedByIrregulayOut,
                    slotCount), itemHeight,
                    groupTitleHeight,
                    slotGap);
            // Whole groups that fit inside the remaining offset are subtracted from it and
            // skipped.
            if (offset >= groupHeight) {
                offset -= groupHeight;
                position += groupList.get(i).getCount() + 1;
                i++;
                continue;
            } else if (offset < groupTitleHeight) {
                group[0] = position + 1 + 1;
                group[1] = groupTitleHeight - offset;
                break;
            }
            // Counts the full rows scrolled past inside the group. With a 40px title, a 100px
            // cell, a 4px gap and an offset of 250, (250-40)/104 = 2 rows, so height becomes
            // 2*slotCount cells.
            height = itemHeight + slotGap;
            int rowCount = (offset - groupTitleHeight) / height;
            height = rowCount * slotCount;
            // Without irregular extra cells, the cell index maps straight to an item position.
            // Otherwise layoutHelper maps the layout cell to the real item; if the helper is null,
            // group[0] stays 0. In every case group[1] is the negative or zero distance from the
            // offset to the start of that row.
            if (increasedByIrregulayOut == 0) {
                group[0] = position + 1 + height + 1;
            } else if (layoutHelper != null) {
                group[0] = position + 1 + layoutHelper
                            .mapLayoutPosToRealPos(groupTime, height);
            }
            group[1] = groupTitleHeight + rowCount * (itemHeight + slotGap) - offset;
            break;
        }
        return group;
    }

    /**
     * Get scroll offset of given position
     *
     * @param context   contexts to get metrics
     * @param groupList groupDataList
     * @param mode      pageview mode
     * @param position  position
     * @return offset
     */
    public static int getOffsetByPosition(Context context,
                                          List<AbsGroupData> groupList,
                                          TimeBucketPageViewMode mode,
                                          int position,
                                          IrregularLayoutHelper layoutHelper) {
        int slotCount = getSpancCount(context, mode);
        int itemHeight = getItemHeight(context, mode);
        int groupTitleHeight = TimeBucketTitle.getInstance().getTitleHeight(
                GalleryUtils.getTimeBucketGridTitleLayoutId());
        int slotGap = getSlotGap(context, mode);

        // Lowers the position by one before comparing it with the running count of titles and
        // items.
        position--;
        int totalHight = 0;
        int count = 0;
        if (groupList == null) {
            GalleryLog.d(TAG, "groupDataList is null");
            return 0;
        }

        int size = groupList.size();
        int i = 0;

        while (i < size) {
            int groupCount = groupList.get(i).getCount();
            final long groupTime = groupList.get(i).getEndDateTaken();
            // items of this group plus its title
            int groupItemCount = groupCount + 1;
            // Each group adds its items plus one title to the running count.
            count += groupItemCount;
            // The position falls in this group. For groups of 5 and 7 items and a decremented
            // position of 8, the counts are 6 and then 14, so realPosition = 8-6-1 = 1. That index
            // is mapped to a layout position (0 with no helper), then shifted by one so the
            // partial rows up to it can be counted.
            if (count > position) {
                int realPosition = position - (count - groupItemCount) - 1;
                int layoutPositionWithoutTitle = 0;
                if (layoutHelper != null) {
                    layoutPositionWithoutTitle = layoutHelper.offsetRealPositionToLayoutPosition
                            (groupTime, realPosition);
                }
                int includeTitleLayoutPosition = layoutPositionWithoutTitle + 1;
                int rowCount = getRowCount(includeTitleLayoutPosition, slotCount);
                totalHight += getGroupHeight(rowCount, itemHeight, groupTitleHeight,
                        slotGap);
                break;
            } else {
                // Groups before the target add their full height, including the cells the
                // irregular layout adds.
                final int increasedByIrregulayOut =
                        groupList.get(i).getIncreasedByIrregulayOut();
                int rowCount = getRowCount(groupCount + increasedByIrregulayOut, slotCount);
                totalHight += getGroupHeight(rowCount, itemHeight,
                        groupTitleHeight,
                        slotGap);
            }
            // A position exactly on a group boundary adds one more title height and stops.
            if (count == position) {
                totalHight += groupTitleHeight;
                TraceControllerUtils.endSection();
                break;
            }
            i++;
        }
        GalleryLog.d(TAG, " totalHight is " + totalHight + " position " + position);
        return totalHight;
    }
}
