/*
 * Utility methods for the timeline photo grid, in day, month and year modes. Some methods turn a
 * group's date into a locale-aware label or a numeric key. Others take group item counts plus a
 * layout provider or spec (slot count, gap, item height, title height) and compute group heights,
 * scroll offsets and fast-scroller positions; the offset and position methods share calcRowCount
 * and calcGroupHeight, so they agree on a group's size. The rest set scrollbar margins in a
 * LeftBlankViewModel shared per activity, bind location labels, open the map album, and swap
 * RecyclerView fling internals through reflection.
 */
package com.huawei.gallery.app.timeline.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.OverScroller;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.accessibility.AccessibilityUtils;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.timebucket.irregular.IrregularLayoutHelper;
import com.huawei.gallery.app.timebucket.normal.SearchView;
import com.huawei.gallery.app.timebucket.normal.TimeBucketAdapter;
import com.huawei.gallery.app.timebucket.normal.TimeBucketTitle;
import com.huawei.gallery.app.timebucket.utils.Constants;
import com.huawei.gallery.app.timeline.view.DaySlotSpec;
import com.huawei.gallery.app.timeline.view.MonthSlotSpec;
import com.huawei.gallery.app.timeline.view.RecyclerViewDelegate;
import com.huawei.gallery.app.timeline.view.TimelineSpec;
import com.huawei.gallery.app.timeline.view.YearSlotSpec;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.ui.IrregularItemInfo;
import com.huawei.gallery.util.DateUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.NotchScreenManager;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.config.Config;
import com.huawei.gallery.view.ui.fastscroller.FastScrollerInfoListener;
import com.huawei.gallery.view.ui.recyclerview.GridLayoutProvider;
import com.huawei.gallery.view.ui.recyclerview.IrregularLayoutManager;
import com.huawei.gallery.viewmodel.LeftBlankViewModel;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Stateless helper; the private constructor prevents instances, and every member is static.
 */
public class TimelineUtils {
    private static final int DATE_BIT_OFFSET = 100;

    private static final int DEFAULT_PADDING = 2;

    private static final int DIVIDER = 2;

    private static final int HOME_VISION_SPAN_COUNT = 6;

    private static final float INTERPOLATION_CORRECTED_VALUE = 1.0f;

    private static final int INTERPOLATION_POW_NUMBER = 5;

    public static final boolean IS_SWITCH_SHOWN = false;

    private static final int LAYOUT_POSITION_BIAS = 2;

    private static final int MIN_MULTI_WINDOW_UNITCOUNT = 2;

    private static final int POSITION_ARRAY_LENGTH = 2;

    private static final int SUSPENSION_DAY_MODE_COUNT = 4;

    private static final int SUSPENSION_MONTH_OR_YEAR_MODE_COUNT = 1;

    private static final String TAG = LogTags.getAppTag(TimelineUtils.class.getSimpleName());

    private static final int TV_DEFAULT_PADDING = 8;

    // Quintic ease-out curve: (t - 1)^5 + 1
    private static final Interpolator QUINTIC_INTERPOLATOR = new Interpolator() {
        // One, kept as a BigDecimal so the curve is computed in decimal arithmetic and only
        // rounded back to float at the end.
        final BigDecimal correctedValue = new BigDecimal(1.0d);

        @Override
        public float getInterpolation(float input) {
            // Gives 0 at input 0 and 1 at input 1; at 0.5 it gives (-0.5)^5 + 1 = 0.96875, so most
            // of the motion happens early and the scroll slows sharply near its end.
            return new BigDecimal(input).subtract(this.correctedValue).pow(5).add(this.correctedValue).floatValue();
        }
    };

    private TimelineUtils() {
    }

    /**
     * Uses the group's start date taken. When that is zero or negative, the date is parsed from
     * the group title instead. A null context or null group gives an empty string.
     */
    public static String getLocalizedGroupTime(Context context, AbsGroupData groupData, TimeBucketPageViewMode mode) {
        if (context == null) {
            return "";
        }
        if (groupData != null) {
            long date = groupData.getStartDateTaken();
            if (date <= 0) {
                date = DateUtils.getGroupDate(groupData.getTitle());
            }
            return DateUtils.getLocalizedTime(context, date, mode);
        }
        return "";
    }

    /**
     * Picks the date the same way as getLocalizedGroupTime, so labels and keys for one group refer
     * to the same moment; a null group maps to key 0.
     */
    public static int getDateKey(AbsGroupData groupData, TimeBucketPageViewMode mode) {
        if (groupData == null) {
            return 0;
        }
        long time = groupData.getStartDateTaken();
        if (time <= 0) {
            time = DateUtils.getGroupDate(groupData.getTitle());
        }
        return getDateKey(time, mode);
    }

    /**
     * Packs the calendar fields into one sortable int: YEAR gives the year Y, MONTH gives Y*100+M
     * with M zero-based, and every other mode gives (Y*100+M)*100+D for day of month D. The third
     * month of a year therefore has M=2. Uses the default time zone of Calendar.getInstance.
     */
    public static int getDateKey(long time, TimeBucketPageViewMode mode) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        switch (mode) {
            case YEAR:
                return calendar.get(1);
            case MONTH:
                return (calendar.get(1) * 100) + calendar.get(2);
            default:
                return ((calendar.get(1) * 100 + calendar.get(2)) * 100) + calendar.get(5);
        }
    }

    /**
     * Turns a 0..100 progress into a scale factor. For progress 30, MONTH gives 0.7, DAY gives 0.3
     * and YEAR gives 1.0, so the two modes move in opposite directions during a pinch transition.
     */
    public static float convertProgressToScale(int progress, TimeBucketPageViewMode mode) {
        float percentClear = ((float) progress) / 100.0f;
        switch (mode) {
            case MONTH:
                return 1.0f - percentClear;
            case DAY:
                return percentClear;
            default:
                return 1.0f;
        }
    }

    /**
     * Sets the top and bottom scrollbar margins in the activity-scoped LeftBlankViewModel, which
     * every fragment of the same activity shares. Nothing happens if the activity or the action
     * bar is null.
     */
    public static void updateLeftBlank(FragmentActivity activity, GalleryActionBar actionBar, SelectionManager selectionManager, boolean topBlank) {
        int defaultBlank;
        if (!(activity == null || actionBar == null)) {
            LeftBlankViewModel model = new ViewModelProvider(activity).get(LeftBlankViewModel.class);
            // On HomeVision devices both margins use the fixed TV value, and the phone logic below
            // is skipped.
            if (ProductShape.isHomeVision()) {
                model.setTop(Constants.TV_SCROLLBAR_VERTICAL_MARGIN);
                model.setBottom(Constants.TV_SCROLLBAR_VERTICAL_MARGIN);
                return;
            }
            model.setTop(topBlank ? 0 : SearchView.SEARCH_VIEW_HEIGHT);
            // The bottom blank covers the action bar plus the navigation bar when the top blank is
            // requested, when selection mode is active, or when tabs are vertical. Otherwise it
            // matches the height of the tab controller view, or 0 when that view is absent.
            if (topBlank || ((selectionManager != null && selectionManager.inSelectionMode()) || LayoutHelper.isTabVertical(activity))) {
                defaultBlank = LayoutHelper.getActionBarHeight() + LayoutHelper.getNavigationBarHeight();
            } else {
                Optional<View> tabControllerView = actionBar.getTabControllerView();
                if (tabControllerView.isPresent()) {
                    defaultBlank = tabControllerView.get().getHeight();
                } else {
                    defaultBlank = 0;
                }
            }
            // With no navigation bar, the bottom cutout size is added so the scrollbar stays clear
            // of the notch area.
            if (LayoutHelper.getNavigationBarHeight() == 0) {
                defaultBlank += NotchScreenManager.getInstance().getBottomCutOutSize();
            }
            model.setBottom(defaultBlank);
        }
    }

    /**
     * Applies only when the font scale has hit its limit, the model is non-null and the device is
     * not HomeVision. The top margin becomes the big-font action bar height, plus an extra margin
     * dimension when both the action bar and the title are shown.
     */
    public static void updateScrollbarMarginInBigFont(Context context, LeftBlankViewModel model, boolean isActionBarShown, boolean isTitleShown) {
        if (FontScaleUtils.isScaleHitLimit(context) && model != null && !ProductShape.isHomeVision()) {
            if (isActionBarShown && isTitleShown) {
                model.setTop(context.getResources().getDimensionPixelSize(R.dimen.action_bar_height_bigfont) + context.getResources().getDimensionPixelSize(R.dimen.actionbar_margin_of_error));
            } else {
                model.setTop(context.getResources().getDimensionPixelSize(R.dimen.action_bar_height_bigfont));
            }
        }
    }

    /**
     * True for time-group albums and for any set that the maps wrapper recognises as a map album.
     */
    public static boolean isSyncAlbum(Context context, MediaSet set) {
        MapsBundleFeatureWrapper bundleInfo = MapsBundleFeatureWrapper.getInstanceInAppProcess(context);
        if ((set instanceof GalleryMediaTimegroupAlbum) || bundleInfo.instanceOfMapAlbum(set)) {
            return true;
        }
        return false;
    }

    /**
     * Shows or hides the location line of a group header and updates the accessibility description
     * of locationDescView to match. With no locationView, the description is set as not visible
     * and nothing else changes.
     */
    public static void bindAddressData(Context context, String address, TextView locationView, TextView locationDescView, Drawable drawable) {
        if (locationView == null) {
            GalleryLog.debug(TAG, "bindAddressData failed, the control is unExist.");
            AccessibilityUtils.setViewDescription(GalleryUtils.getContext(), locationDescView, false);
            return;
        }
        // Hidden when IS_TAIWAN_VERSION is set, when the address is empty, or when it equals the
        // "HAS_LOCATION_ITEM" marker. Clearing the compound drawables keeps a recycled view from
        // showing a stale icon.
        if (GalleryUtils.IS_TAIWAN_VERSION || TextUtils.isEmpty(address) || "HAS_LOCATION_ITEM".equals(address)) {
            locationView.setVisibility(View.GONE);
            locationView.setCompoundDrawables(null, null, null, null);
        } else {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(address);
            // The drawable goes at the end (right) side, sized to its intrinsic bounds, with a
            // padding that depends on the device shape.
            locationView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            locationView.setCompoundDrawablePadding(getAddressTitlePadding(context));
        }
        // Visibility value 0 is View.VISIBLE, so the description matches whether the label is
        // shown.
        AccessibilityUtils.setViewDescription(context, locationDescView, locationView.getVisibility() == 0);
    }

    private static int getAddressTitlePadding(Context context) {
        if (ProductShape.isHomeVision()) {
            return UIUtils.dp2Px(context, 8.0f);
        }
        return UIUtils.dp2Px(context, 2.0f);
    }

    /**
     * Builds the extras the map album expects (date range, initial visible rect, the time-group
     * album path and globe support) and starts it through the maps wrapper. Any null argument only
     * logs a warning.
     */
    public static void startMapAlbum(Activity activity, String initToEndDate, RectF initVisibleRect) {
        if (activity == null || initToEndDate == null || initVisibleRect == null) {
            GalleryLog.warning(TAG, "can't find activity or address or time rect for group");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("KEY_START_TO_END_DATE", initToEndDate);
        bundle.putParcelable("KEY_INIT_VISIBLE_MAP_RECT", initVisibleRect);
        bundle.putString("KEY_INIT_VISIBLE_MAP_FOR_PATH", GallerySource.CodePath.GALLERY_TIMEGROUP_ALBUM.getPath());
        bundle.putBoolean("KEY_SUPPORT_GLOBEL", true);
        MapsBundleFeatureWrapper.getInstanceInAppProcess(activity.getApplicationContext()).startMapAlbumActivity(activity, bundle);
    }

    /**
     * DAY and any mode other than YEAR or MONTH use the day spec.
     */
    public static TimelineSpec getSpecByMode(Context context, TimeBucketPageViewMode mode) {
        switch (mode) {
            case YEAR:
                return YearSlotSpec.getInstance(context);
            case MONTH:
                return MonthSlotSpec.getInstance(context);
            default:
                return DaySlotSpec.getInstance(context);
        }
    }

    /**
     * Returns the pixel height of each group, keyed by its index in groupDataList, using square
     * items. The item width is (contentWidth - (columns-1)*gap)/columns; for example, 1080 px with
     * 4 columns and gap 4 gives (1080-12)/4 = 267. A null item maps to 0. Without a delegate the
     * item width stays 0, so heights include only the title and the gaps.
     */
    public static SparseIntArray calculateGroupHeights(Activity activity, List<AbsGroupData> groupDataList, TimelineSpec spec, RecyclerViewDelegate delegate) {
        SparseIntArray itemHeights = new SparseIntArray();
        if (groupDataList == null || spec == null || activity == null) {
            GalleryLog.error(TAG, "calculateGroupHeights some param is null");
            return itemHeights;
        }
        TraceControllerUtils.beginSection("calculateGroupHeights");
        int titleHeight = TimeBucketTitle.getInstance().getTitleHeight(GalleryUtils.getTitleLayoutId());
        int columns = spec.getSlotCount(activity);
        int columnGap = spec.getSlotGap();
        int itemWidth = 0;
        if (delegate != null) {
            itemWidth = (delegate.getContentWidth() - ((columns - 1) * columnGap)) / columns;
        } else {
            GalleryLog.debug(TAG, "delegate is null");
        }
        int length = groupDataList.size();
        for (int i = 0; i < length; i++) {
            AbsGroupData item = groupDataList.get(i);
            if (item == null) {
                itemHeights.put(i, 0);
            } else {
                // Extra slots added by the irregular layout count as items, so a group with
                // enlarged cells gets the rows it really occupies.
                int offset = calcRowCount(item.getCount() + item.getIncreasedByIrregulayOut(), columns);
                itemHeights.put(i, (offset * itemWidth) + titleHeight + (offset - 1) * columnGap);
            }
        }
        TraceControllerUtils.endSection();
        return itemHeights;
    }

    /**
     * Reaches through reflection into RecyclerView's private fling helper and replaces its
     * OverScroller with one that uses the quintic curve, zero bounce coefficients and flywheel
     * disabled. If a class or field is not found, or access fails, the error is logged and the
     * existing scroller is kept.
     */
    public static void setOverScrollerLimit(Context context, RecyclerView recyclerView) {
        if (context != null && recyclerView != null) {
            try {
                Field viewFlingerField = Class.forName("androidx.recyclerview.widget.RecyclerView").getDeclaredField("mViewFlinger");
                elevatePrivileged(viewFlingerField);
                Object viewFlingerObject = viewFlingerField.get(recyclerView);
                Field overScrollerField = Class.forName("androidx.recyclerview.widget.RecyclerView$ViewFlinger").getDeclaredField("mOverScroller");
                elevatePrivileged(overScrollerField);
                overScrollerField.set(viewFlingerObject, new OverScroller(context, QUINTIC_INTERPOLATOR, 0.0f, 0.0f, false));
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                GalleryLog.error(TAG, "setOverScrollerLimit exception " + e);
            }
        }
    }

    /**
     * Writes RecyclerView's private mMaxFlingVelocity field directly, so flings are capped at the
     * given velocity. A reflection failure is only logged.
     */
    public static void setMaxFlingVelocity(RecyclerView recyclerView, int velocity) {
        if (recyclerView != null) {
            try {
                Field maxFlingVelocityField = RecyclerView.class.getDeclaredField("mMaxFlingVelocity");
                elevatePrivileged(maxFlingVelocityField);
                maxFlingVelocityField.set(recyclerView, velocity);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                GalleryLog.error(TAG, "setMaxFlingVelocity exception " + e);
            }
        }
    }

    /**
     * Runs setAccessible(true) inside a privileged action so that the reflective reads and writes
     * above can touch private fields.
     */
    private static void elevatePrivileged(Field field) {
        AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
            field.setAccessible(true);
            return null;
        });
    }

    /**
     * Returns ceil(count/columns); for example, 7 items in 3 columns give 2+1 = 3 rows. A negative
     * count gives 0, and columns must be positive. On HomeVision, a group that fits within the
     * square type's rows is always reported as exactly that many rows, even when it holds fewer
     * items.
     */
    public static int calcRowCount(int count, int columns) {
        int rows;
        int extraRow = 0;
        if (count < 0) {
            return 0;
        }
        if (!ProductShape.isHomeVision() || count > IrregularItemInfo.IrregularItemType.SQUARE_TYPE.getRow() * columns) {
            if (count % columns != 0) {
                extraRow = 1;
            }
            rows = (count / columns) + extraRow;
        } else {
            rows = IrregularItemInfo.IrregularItemType.SQUARE_TYPE.getRow();
        }
        return rows;
    }

    /**
     * Estimates the item size in the next mode by rebuilding the current content width and
     * splitting it for the next adapter. With item 260, 4 slots and gap 4, the width is 1052; with
     * 3 next slots, (1052-8)/3 = 348. Either adapter being null gives 0.
     */
    public static int calculateItemHeightByModeSwitch(TimeBucketAdapter adapter, TimeBucketAdapter nextAdapter) {
        if (adapter == null || nextAdapter == null) {
            return 0;
        }
        int contentWidth = calculateContentWidth(adapter);
        int slotCount = nextAdapter.getSlotCount();
        return (contentWidth - ((slotCount - 1) * nextAdapter.getSlotGap())) / slotCount;
    }

    /**
     * Treats item height as item width (square slots): height*slots + (slots-1)*gap. Returns 0
     * while the adapter reports no item height.
     */
    public static int calculateContentWidth(TimeBucketAdapter adapter) {
        if (adapter == null || adapter.getItemHeight() == 0) {
            return 0;
        }
        return (adapter.getItemHeight() * adapter.getSlotCount()) + ((adapter.getSlotCount() - 1) * adapter.getSlotGap());
    }

    /**
     * Returns the scroll offset in pixels from the top of the list to the row holding an adapter
     * position. Each group takes groupCount+1 positions (its title plus its items), and groupPos
     * is the position shifted down by one.
     */
    public static int getOffsetByPosition(Context context, List<AbsGroupData> groupDataList, int position, IrregularLayoutManager.BlockInfoLookup irregularItemsLookup, GridLayoutProvider provider) {
        int realRow;
        if (groupDataList == null || provider == null) {
            GalleryLog.debug(TAG, "groupDataList or provider is null");
            return 0;
        }
        int titleHeight = TimeBucketTitle.getInstance().getTitleHeight(GalleryUtils.getTitleLayoutId());
        int columnCount = provider.getSlotCount();
        int verticalPadding = provider.getSlotGap(context);
        int itemHeight = provider.getItemHeight();
        int groupPos = position - 1;
        int length = groupDataList.size();
        int totalCount = 0;
        int totalHeight = 0;
        for (int i = 0; i < length; i++) {
            AbsGroupData groupData = groupDataList.get(i);
            int groupCount = groupData.getCount();
            // totalCount is the number of positions consumed through group i. Once it passes
            // groupPos, the target lies in this group; relativePos is its index among the group's
            // items, and the title itself would be -1. With groups of 5 and 3 items and groupPos
            // 7, group 0 ends at 6, and group 1 gives relativePos = 7-6-1 = 0, its first item.
            totalCount += groupCount + 1;
            long startTime = groupData.getEndDateTaken();
            if (totalCount > groupPos) {
                int relativePos = (groupPos - (totalCount - (groupCount + 1))) - 1;
                // The lookup maps the item index to its slot in the irregular layout. Without a
                // lookup, the item is treated as being in the first row, and only the rows up to
                // and including it are added.
                if (irregularItemsLookup != null) {
                    realRow = irregularItemsLookup.offsetRealPositionToLayoutPosition(startTime, relativePos);
                } else {
                    realRow = 0;
                }
                totalHeight += calcGroupHeight(calcRowCount(realRow + 1, columnCount), itemHeight, titleHeight, verticalPadding);
                break;
            }
            totalHeight += calcGroupHeight(calcRowCount(groupCount + groupData.getIncreasedByIrregulayOut(), columnCount), itemHeight, titleHeight, verticalPadding);
            // When groupPos lands exactly on the next group's title, only that title's height is
            // added past the full groups.
            if (totalCount == groupPos) {
                totalHeight += titleHeight;
                break;
            }
        }
        GalleryLog.debug(TAG, " totalHeight is " + totalHeight + " position " + groupPos);
        return totalHeight;
    }

    /**
     * Full height of one group for an item count, built from the same row rule as the other height
     * methods.
     */
    private static int getGroupSize(int titleHeight, int itemCount, int columnCount, int itemHeight, int verticalPadding) {
        int rowCount = calcRowCount(itemCount, columnCount);
        return titleHeight + (itemHeight * rowCount) + ((rowCount - 1) * verticalPadding);
    }

    /**
     * Gives how much a single group's height changes when its item count goes from initialCount to
     * finalCount. In 3 columns, going from 4 to 7 items adds one row, so the result is itemHeight
     * + gap. Without a provider, it returns initialCount unchanged.
     */
    public static int getRangeDiffBySingleGroupDataLayout(Context context, int initialCount, int finalCount, GridLayoutProvider provider) {
        if (provider == null) {
            GalleryLog.error(TAG, "invalid provider");
            return initialCount;
        }
        int titleHeight = TimeBucketTitle.getInstance().getTitleHeight(GalleryUtils.getTitleLayoutId());
        int columnCount = provider.getSlotCount();
        int verticalPadding = provider.getSlotGap(context);
        int itemHeight = provider.getItemHeight();
        int initialGroupSize = getGroupSize(titleHeight, initialCount, columnCount, itemHeight, verticalPadding);
        int finalGroupSize = getGroupSize(titleHeight, finalCount, columnCount, itemHeight, verticalPadding);
        GalleryLog.debug(TAG, " initialGroupSize " + initialGroupSize);
        return finalGroupSize - initialGroupSize;
    }

    /**
     * Converts a fast-scroller pixel offset into {layout position, pixel offset of that position's
     * top relative to the offset} for day mode. It does this by subtracting whole group heights
     * until the offset falls inside a group. An offset beyond all groups, or a null provider,
     * gives {0, 0}.
     */
    public static int[] getPositionByOffsetInDayMode(Context context, FastScrollerInfoListener fastScrollerInfoListener, int fastScrollerOffset, IrregularLayoutHelper irregularLayoutHelper, GridLayoutProvider provider) {
        if (provider == null) {
            return new int[]{0, 0};
        }
        int titleHeight = TimeBucketTitle.getInstance().getTitleHeight(GalleryUtils.getTitleLayoutId());
        int columnCount = provider.getSlotCount();
        int itemHeight = provider.getItemHeight();
        int padding = provider.getSlotGap(context);
        int[] finalPosition = new int[2];
        List<AbsGroupData> groupDatas = fastScrollerInfoListener.getGroupDatas();
        if (fastScrollerInfoListener.getGroupDatas() == null) {
            groupDatas = new ArrayList<>();
        }
        int groupCount = groupDatas.size();
        // Starts at 1 and grows by count+1 for each skipped group. This mirrors the
        // title-plus-items layout used by getOffsetByPosition.
        int totalCount = 1;
        int i = 0;
        while (i < groupCount) {
            int itemCount = groupDatas.get(i).getCount();
            long startTime = groupDatas.get(i).getEndDateTaken();
            int counterIncrease = groupDatas.get(i).getIncreasedByIrregulayOut();
            int currentGroupHeight = calcGroupHeight(calcRowCount(itemCount + counterIncrease, columnCount), itemHeight, titleHeight, padding);
            if (fastScrollerOffset >= currentGroupHeight) {
                fastScrollerOffset -= currentGroupHeight;
                totalCount = totalCount + groupDatas.get(i).getCount() + 1;
                i++;
                continue;
            }
            // Inside the title band, the title's position is returned, with the remaining title
            // height as a positive offset.
            if (fastScrollerOffset < titleHeight) {
                finalPosition[0] = totalCount + 2;
                finalPosition[1] = titleHeight - fastScrollerOffset;
            } else {
                // Finds the row under the offset and the index of its first item. With title 100,
                // itemHeight 200, gap 4 and 350 px left, rowOffset = 250/204 = 1 and the second
                // value is 204+100-350 = -46, meaning that row's top is 46 px above the offset.
                int rowHeight = itemHeight + padding;
                int rowOffset = (fastScrollerOffset - titleHeight) / rowHeight;
                int absoluteRow = columnCount * rowOffset;
                int layoutPosition = totalCount + 1 + absoluteRow + 1;
                // Groups enlarged by the irregular layout need the helper to map the row's first
                // slot back to a real item position. If such a group has no helper, the position
                // stays 0.
                if (counterIncrease == 0) {
                    finalPosition[0] = layoutPosition;
                } else if (irregularLayoutHelper != null) {
                    finalPosition[0] = irregularLayoutHelper.mapLayoutPosToRealPos(startTime, absoluteRow) + totalCount + 1;
                }
                finalPosition[1] = rowOffset * rowHeight + titleHeight - fastScrollerOffset;
            }
            break;
        }
        return finalPosition;
    }

    /**
     * Month and year counterpart of the day-mode lookup. Here each position after a title stands
     * for a block of getRowCount item rows from the mode's spec, held in the variable named
     * column. The returned pair has the same meaning, and {0, 0} again covers a null provider or
     * an offset beyond all groups.
     */
    public static int[] getPositionByOffsetInMonthOrYearMode(Context context, FastScrollerInfoListener fastScrollerInfoListener, int fastScrollerOffset, GridLayoutProvider provider) {
        int rowOffset = 0;
        if (provider == null) {
            return new int[]{0, 0};
        }
        int titleHeight = TimeBucketTitle.getInstance().getTitleHeight(GalleryUtils.getTitleLayoutId());
        int columnCount = provider.getSlotCount();
        int column = getSpecByMode(context, fastScrollerInfoListener.getCurrentMode()).getRowCount();
        int padding = provider.getSlotGap(context);
        int itemHeight = provider.getItemHeight();
        // Height of one block: column rows of items and the gaps between them.
        int blockHeight = (column * itemHeight) + ((column - 1) * padding);
        int[] finalPosition = new int[2];
        List<AbsGroupData> groupDatas = fastScrollerInfoListener.getGroupDatas();
        if (fastScrollerInfoListener.getGroupDatas() == null) {
            groupDatas = new ArrayList<>();
        }
        int groupCount = groupDatas.size();
        int sumPosition = 1;
        int i = 0;
        while (i < groupCount) {
            int groupRowCount = (int) Math.ceil((((float) groupDatas.get(i).getCount()) * 1.0f) / ((float) columnCount));
            int currentGroupHeight = calcGroupHeight(groupRowCount, itemHeight, titleHeight, padding);
            if (fastScrollerOffset >= currentGroupHeight) {
                fastScrollerOffset -= currentGroupHeight;
                int tmpCount = groupDatas.get(i).getCount();
                // A skipped group advances the position by its block count plus one for its title.
                // For example, 10 items in 4 columns make 3 rows; with column 2 that is 2 blocks,
                // so sumPosition grows by 3.
                sumPosition += (((tmpCount / columnCount) + (tmpCount % columnCount > 0 ? 1 : 0)) / column) + (((tmpCount / columnCount) + (tmpCount % columnCount > 0 ? 1 : 0)) % column > 0 ? 1 : 0) + 1;
                i++;
                continue;
            }
            // Removes the title. If the offset is still positive, the blocks fully passed are
            // counted, and their height, with rowOffset-1 gaps, is taken off the remainder. Inside
            // the title, rowOffset stays 0 and the result offset is titleHeight minus the offset.
            int fastScrollerOffset2 = fastScrollerOffset - titleHeight;
            if (fastScrollerOffset2 > 0) {
                rowOffset = fastScrollerOffset2 / blockHeight;
                fastScrollerOffset2 -= (blockHeight * rowOffset) + ((rowOffset - 1) * padding);
            }
            finalPosition[0] = sumPosition + rowOffset + 2;
            finalPosition[1] = -fastScrollerOffset2;
            break;
        }
        return finalPosition;
    }

    /**
     * Approximates the day-mode item size from the window width instead of a measured view, so it
     * can run before layout. For example, with 1080 px, 48 px of side margins, 4 columns and gap
     * 4, it gives (1080-48-12)/4 = 255.
     */
    public static int getImpreciseItemHeight(Activity activity) {
        TimelineSpec spec = getSpecByMode(activity, TimeBucketPageViewMode.DAY);
        int windowWidth = LayoutHelper.getWindowWidth(activity);
        int columnCount = spec.getSlotCount(activity);
        int slotGap = spec.getSlotGap();
        return (int) (((float) (windowWidth - getDoubleSideWidth(activity) - (columnCount - 1) * slotGap)) / ((float) columnCount));
    }

    /**
     * Total horizontal margin on both sides: the product feature value on most devices, or two
     * 48dp margins on HomeVision.
     */
    private static int getDoubleSideWidth(Context context) {
        if (!ProductShape.isHomeVision()) {
            return ProductFeature.getDoubleSideWidth();
        }
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        Resources resources = context.getResources();
        return resources.getDimensionPixelSize(R.dimen.margin_48dp) + resources.getDimensionPixelSize(R.dimen.margin_48dp);
    }

    /**
     * Number of grid columns per span row. Non-DAY modes (and a null mode is treated as DAY) use
     * 1, since each item there spans the row. Suspension windows use 4 and HomeVision uses 6.
     * Other cases use the configured day count for the current orientation, halved when
     * isNeedHalfSlotCount says so but never below 2; for example, 7 becomes 3 and 3 becomes 2.
     */
    public static int getSpanCount(@Nullable Context context, @Nullable TimeBucketPageViewMode mode) {
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        TimeBucketPageViewMode safeMode = mode == null ? TimeBucketPageViewMode.DAY : mode;
        if (safeMode != TimeBucketPageViewMode.DAY) {
            return 1;
        }
        if (MultiWindowStatusHolder.isInSuspensionWindowMode()) {
            return 4;
        }
        if (ProductShape.isHomeVision()) {
            return 6;
        }
        boolean isPort = LayoutHelper.isPort();
        int slotCount = Config.LocalCameraAlbumPage.get(context).getSlotViewSpec().getSlotCountByDay(isPort);
        if (isNeedHalfSlotCount(context, isPort)) {
            return Math.max(slotCount / 2, 2);
        }
        return slotCount;
    }

    /**
     * Only in multi-window mode: portrait halves on full-display devices, and landscape halves
     * unless in PC mode. Everything else keeps the full count.
     */
    private static boolean isNeedHalfSlotCount(Context context, boolean isPort) {
        if (!MultiWindowStatusHolder.isInMultiWindowMode()) {
            return false;
        }
        if (isPort && ProductShape.isFullDisplay()) {
            return true;
        }
        if (isPort || ProductShape.isPcMode(context)) {
            return false;
        }
        return true;
    }

    /**
     * rows*itemHeight + (rows-1)*gap + titleHeight. There is no gap below the last row, so a group
     * with 0 rows comes out at titleHeight minus one gap.
     */
    public static int calcGroupHeight(int rowCount, int itemHeight, int titleHeight, int verticalPadding) {
        return (itemHeight * rowCount) + ((rowCount - 1) * verticalPadding) + titleHeight;
    }
}
