/*
 * Builds the grid layout settings used by the gallery's album-set, album and timeline screens:
 * column counts, gaps, text paints and label heights, all read from app resources and chosen by
 * device shape. Each public holder is a lazily built, synchronized singleton, so the first
 * successful call fixes its values and later contexts are ignored. Album specs pick a DeviceSpec
 * with a switch over Device in their constructors. Page specs instead go through the config
 * helper, which runs the Configurable hooks in a fixed order: common values, row counts, one
 * product branch, the floating-window override, then onConfig. Multi-window and PC mode change the
 * counts at read or config time.
 */
package com.huawei.gallery.view.config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public final class Config {
    public static final int MAX_COLOR_VALUE = 255;
    public static final int MIN_SLOT_COUNT = 2;

    public static final float GROUP_TITLE_TEXT_PAINT_ALPHA = 0.5f;
    static final int DEFAULT_SLOT_COUNT = 4;

    /**
     * Landscape day-view column count that ListSlotViewSpecImp.onConfig forces when the device
     * defaults to landscape and is in PC mode, replacing whatever the product branch chose.
     */
    private static final int PCMODE_SLOT_COUNT = 10;

    /**
     * Holds only static members and nested types, so it is never instantiated.
     */
    private Config() {
    }

    /**
     * Builds an anti-aliased paint from a pixel size and an ARGB color. Callers set the typeface
     * and alpha afterwards, so those are not fixed here.
     */
    private static TextPaint createTextPaint(int fontSize, int color) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(fontSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        return textPaint;
    }

    /**
     * Stacks the label parts vertically: top margin, time text height, group title height, bottom
     * margin. A null spec or context gives 0. Example: margins 12 and 8 with text heights 20 and
     * 16 give 12 + 20 + 16 + 8 = 56.
     */
    private static int getTitleHeight(Context context, TimeAxisLabelTitleSpec spec,
            int timeTextHeight, int groupTitleTextHeight) {
        if (spec == null) {
            return 0;
        }
        if (context == null) {
            return 0;
        }
        return spec.timeLineTopMargin + timeTextHeight + groupTitleTextHeight
                + spec.timeLineBottomMargin;
    }

    /**
     * Runs the hooks in an order later steps depend on: configCommon and configMultiRowConfig
     * first, then exactly one product branch, then the floating-window override, and onConfig
     * last. The product checks are tested in sequence, so a large foldable takes the Tahiti branch
     * even if a later check would also match. The context must be non-null because its resources
     * are read at once. The same object is returned, so callers can configure and assign in one
     * expression.
     */
    private static <T extends Configurable> T config(Context context, T data) {
        Resources res = context.getResources();
        data.configCommon(context);
        data.configMultiRowConfig(context, res);
        if (ProductShape.isLargeFoldableProduct()) {
            data.configTahiti(context, res);
        } else if (ProductShape.isLitePhoneProduct(context)) {
            data.configLitePhone(context, res);
        } else if (ProductShape.isLiteTabletProduct(context)) {
            data.configLiteTablet(context, res);
        } else if (ProductShape.isHomeVision()) {
            data.configHomeVision(context, res);
        } else {
            // The ordinary branch passes false, so landscape counts come from landscape resources
            // rather than copying portrait ones.
            data.configDefault(context, res, false);
            GalleryLog.printDfxLog("already configed in config(Context)");
        }
        // Runs after the product branch and passes true, so in a floating window configDefault
        // overwrites the counts that branch set. For ListSlotViewSpecImp this makes landscape
        // counts equal the portrait ones.
        if (MultiWindowStatusHolder.isInSuspensionWindowMode()) {
            data.configDefault(context, res, true);
        }
        // Called last so its adjustments, such as the PC-mode day count, win over every earlier
        // step.
        data.onConfig(context);
        return data;
    }

    /**
     * Album-set grid singleton whose constructor picks one DeviceSpec for the device type. Every
     * branch passes a gap of 0.
     */
    public static class CommonAlbumSetSpec extends SlotSpec {
        private static CommonAlbumSetSpec sInstance;

        private CommonAlbumSetSpec(Context context) {
            super(context);
            // Without resources the constructor stops early, leaving mDeviceSpec and
            // mFloatingWindowSlotCount as the SlotSpec constructor left them.
            if (context == null || context.getResources() == null) {
                return;
            }
            Device device = Device.getDevice(context);
            Resources resources = context.getResources();
            // Read before the switch, so the floating-window count is set whatever the device
            // type.
            mFloatingWindowSlotCount = resources.getInteger(R.integer.album_set_floating_window);
            switch (device) {
                case FOLDABLE:
                    mDeviceSpec = getFoldableDeviceSpec(resources);
                    break;
                case TELEVISION:
                    mDeviceSpec = getTelevisionSpec(resources);
                    break;
                // LITE_TABLET falls through to the TABLET case and shares the tablet counts.
                case LITE_TABLET:
                case TABLET:
                    mDeviceSpec = getTabletSpec(resources);
                    break;
                // Any device without its own case, LITE_PHONE included, uses the common portrait
                // and landscape counts.
                default:
                    mDeviceSpec = getDefaultSpec(resources);
                    break;
            }
        }

        /**
         * A TV has one count for both orientations, since portrait and landscape receive the same
         * value.
         */
        private DeviceSpec getTelevisionSpec(Resources resources) {
            int slotCount = resources.getInteger(R.integer.album_set_tv);
            return new DeviceSpec(slotCount, slotCount, 0);
        }

        /**
         * The base counts cover the folded state. The unfolded maxima are stored separately on the
         * FoldableDeviceSpec.
         */
        private DeviceSpec getFoldableDeviceSpec(Resources resources) {
            int defaultPortCount = resources.getInteger(R.integer.album_set_foldable_port);
            int defaultLandCount = resources.getInteger(R.integer.album_set_foldable_land);
            int maxUnfoldPortCount = resources.getInteger(R.integer.album_set_foldable_unfold_port);
            int maxUnfoldLandCount = resources.getInteger(R.integer.album_set_foldable_unfold_land);
            FoldableDeviceSpec spec =
                    new FoldableDeviceSpec(defaultPortCount, defaultLandCount, 0);
            spec.maxUnfoldPortSlotCount = maxUnfoldPortCount;
            spec.maxUnfoldLandSlotCount = maxUnfoldLandCount;
            return spec;
        }

        private DeviceSpec getTabletSpec(Resources resources) {
            int portCount = resources.getInteger(R.integer.album_set_tablet_port);
            int landCount = resources.getInteger(R.integer.album_set_tablet_land);
            return new DeviceSpec(portCount, landCount, 0);
        }

        private DeviceSpec getDefaultSpec(Resources resources) {
            int portCount = resources.getInteger(R.integer.album_set_comm_port);
            int landCount = resources.getInteger(R.integer.album_set_comm_land);
            return new DeviceSpec(portCount, landCount, 0);
        }

        /**
         * Synchronized so concurrent first calls create a single instance. A null context or
         * missing resources return null without caching, so a later call can still succeed.
         */
        public static synchronized CommonAlbumSetSpec getInstance(Context context) {
            if (sInstance == null) {
                if (context != null && context.getResources() != null) {
                    sInstance = new CommonAlbumSetSpec(context);
                }
            }
            return sInstance;
        }
    }

    /**
     * Album-set page holder whose spec goes through the config hook sequence instead of a device
     * switch.
     */
    public static class CommonAlbumSetPage {
        private static CommonAlbumSetPage sInstance;
        private CommonAlbumSetPageSpec slotViewSpec;

        private CommonAlbumSetPage(Context context) {
            slotViewSpec = new CommonAlbumSetPageSpec(context);
            // Runs after the SlotSpec constructor, so the values set by the hooks replace any that
            // constructor set.
            config(context, slotViewSpec);
        }

        public static synchronized CommonAlbumSetPage get(Context context) {
            if (sInstance == null) {
                if (context != null && context.getResources() != null) {
                    sInstance = new CommonAlbumSetPage(context);
                }
            }
            return sInstance;
        }

        public SlotSpec getSlotViewSpec() {
            return slotViewSpec;
        }

        public int getSlotCountWithMultiWindow(Activity activity, boolean isPort) {
            return slotViewSpec.getSlotCountWithMultiWindow(activity, isPort);
        }
    }

    /**
     * Overrides only the common, Tahiti and home-vision hooks. The other hooks keep SlotSpec's
     * behaviour.
     */
    private static class CommonAlbumSetPageSpec extends SlotSpec {
        public CommonAlbumSetPageSpec(Context context) {
            super(context);
        }

        @Override
        void configCommon(Context context) {
            // Missing resources leave every count and the gap unset.
            if (context.getResources() == null) {
                return;
            }
            Resources res = context.getResources();
            slotGap = res.getDimensionPixelSize(R.dimen.tag_albumSet_gap);
            // Normal counts come from the maximum-column resources. The multi-window counts read
            // at 180–181 come from the tag album-set resources.
            portSlotCount = res.getInteger(R.integer.port_discover_item_max_slot_col_count);
            landSlotCount = res.getInteger(R.integer.land_discover_item_max_slot_col_count);
            portSlotCountMultiWindow = res.getInteger(R.integer.port_tag_albumSet_count);
            landSlotCountMultiWindow = res.getInteger(R.integer.land_tag_albumSet_count);
        }

        @Override
        void configTahiti(Context context, Resources resources) {
            // Full-display Tahiti counts are read here. The folded counts at 190–192 reuse the
            // same tag album-set resources as the common multi-window counts.
            tahitiPortSlotCount =
                    resources.getInteger(R.integer.tahiti_discover_item_max_slot_col_count);
            tahitiLandSlotCount =
                    resources.getInteger(R.integer.tahiti_discover_item_max_slot_col_count);
            tahitiFoldPortSlotCount =
                    resources.getInteger(R.integer.port_tag_albumSet_count);
            tahitiFoldLandSlotCount =
                    resources.getInteger(R.integer.land_tag_albumSet_count);
        }

        @Override
        void configHomeVision(Context context, Resources resources) {
            // On home vision only the gap changes; the counts from configCommon stay.
            slotGap = resources.getDimensionPixelSize(R.dimen.tv_album_slot_gap);
        }

        /**
         * description get Slot count With MultiWindow
         *
         * @param activity activity
         * @param isPort isPort
         * @return slotConut
         */
        public int getSlotCountWithMultiWindow(Activity activity, boolean isPort) {
            // The activity's own flag is used when an activity is given. The global holder is the
            // fallback for a null activity.
            boolean isInMultiWindowMode =
                    activity == null
                            ? MultiWindowStatusHolder.isInMultiWindowMode()
                            : activity.isInMultiWindowMode();
            // Integer division halves the full-display Tahiti counts in multi-window, so 7 becomes
            // 3 and 6 becomes 3.
            int tempTahitiPortSlotCount =
                    isInMultiWindowMode ? (tahitiPortSlotCount / 2) : tahitiPortSlotCount;
            int tempTahitiLandSlotCount =
                    isInMultiWindowMode ? (tahitiLandSlotCount / 2) : tahitiLandSlotCount;
            int tempSlotCountPort =
                    isInMultiWindowMode ? (portSlotCountMultiWindow) : portSlotCount;
            int tempSlotCountLand =
                    isInMultiWindowMode ? (landSlotCountMultiWindow) : landSlotCount;
            // A large foldable in full display uses the possibly halved Tahiti counts. When folded
            // it uses the fold counts, which multi-window does not change. Other products use the
            // common counts, e.g. portrait in multi-window returns portSlotCountMultiWindow.
            if (ProductShape.isLargeFoldableProduct()) {
                if (ProductShape.isFullDisplay()) {
                    // isPort == false selects landscape, so a true isPort returns the portrait
                    // count.
                    return isPort == false ? tempTahitiLandSlotCount : tempTahitiPortSlotCount;
                }
                return isPort ? tahitiFoldPortSlotCount : tahitiFoldLandSlotCount;
            } else {
                if (isPort) {
                    return tempSlotCountPort;
                } else {
                    return tempSlotCountLand;
                }
            }
        }
    }

    /**
     * Share-tag album-set page holder using the same lazy, null-tolerant singleton pattern as
     * CommonAlbumSetPage.
     */
    public static class PhotoShareTagAlbumSetPage {
        private static PhotoShareTagAlbumSetPage sInstance;
        private PhotoShareTagAlbumSetPageSpec slotViewSpec;

        private PhotoShareTagAlbumSetPage(Context context) {
            slotViewSpec = new PhotoShareTagAlbumSetPageSpec(context);
            config(context, slotViewSpec);
        }

        public static synchronized PhotoShareTagAlbumSetPage get(Context context) {
            if (sInstance == null) {
                if (context != null && context.getResources() != null) {
                    sInstance = new PhotoShareTagAlbumSetPage(context);
                }
            }
            return sInstance;
        }

        /**
         * description get Slot count With MultiWindow
         *
         * @param activity activity
         * @param isPort isPort
         * @return slotConut
         */
        public int getSlotCountWithMultiWindow(Activity activity, boolean isPort) {
            return slotViewSpec.getSlotCountWithMultiWindow(activity, isPort);
        }
    }

    /**
     * Same counts as the common album-set page. Only the orientation test differs.
     */
    private static class PhotoShareTagAlbumSetPageSpec extends CommonAlbumSetPageSpec {
        public PhotoShareTagAlbumSetPageSpec(Context context) {
            super(context);
        }

        @Override
        void configCommon(Context context) {
            // Only delegates, so the values equal those of CommonAlbumSetPageSpec.
            super.configCommon(context);
        }

        @Override
        public boolean isPort(Activity activity) {
            // Ignores the activity argument and asks LayoutHelper for the orientation.
            return LayoutHelper.isPort();
        }
    }

    /**
     * Album photo-grid singleton. Unlike the album-set spec, every branch reads a real gap
     * dimension.
     */
    public static class CommonAlbumSpec extends SlotSpec {
        private static CommonAlbumSpec sInstance;

        private CommonAlbumSpec(Context context) {
            super(context);
            if (context == null || context.getResources() == null) {
                return;
            }
            Device device = Device.getDevice(context);
            Resources resources = context.getResources();
            // Set before the switch, so every device type gets the floating-window count.
            mFloatingWindowSlotCount =
                    resources.getInteger(R.integer.floating_window_slot_count);
            switch (device) {
                case FOLDABLE:
                    mDeviceSpec = getFoldableDeviceSpec(resources);
                    break;
                // Lite phones and lite tablets have their own counts here. TABLET has no case, so
                // it reaches the default branch.
                case LITE_PHONE:
                    mDeviceSpec = getLitePhoneSpec(resources);
                    break;
                case LITE_TABLET:
                    mDeviceSpec = getLiteTabletSpec(resources);
                    break;
                case TELEVISION:
                    mDeviceSpec = getTelevisionSpec(resources);
                    break;
                default:
                    mDeviceSpec = getDefaultSpec(resources);
            }
        }

        private DeviceSpec getDefaultSpec(Resources resources) {
            int gap = resources.getDimensionPixelSize(R.dimen.album_slot_gap);
            int portCount = resources.getInteger(R.integer.port_common_album_slot_count);
            int landCount = resources.getInteger(R.integer.land_common_album_slot_count);
            return new DeviceSpec(portCount, landCount, gap);
        }

        /**
         * Base foldable counts plus separate unfolded maxima. The gap is the same dimension the
         * default spec uses.
         */
        private DeviceSpec getFoldableDeviceSpec(Resources resources) {
            int portCount = resources.getInteger(R.integer.comm_album_foldable_port_slot_count);
            int landCount = resources.getInteger(R.integer.comm_album_foldable_land_slot_count);
            int gap = resources.getDimensionPixelSize(R.dimen.album_slot_gap);
            FoldableDeviceSpec deviceSpec = new FoldableDeviceSpec(portCount, landCount, gap);
            deviceSpec.maxUnfoldLandSlotCount =
                    resources.getInteger(R.integer.comm_album_unfold_land_slot_count);
            deviceSpec.maxUnfoldPortSlotCount =
                    resources.getInteger(R.integer.comm_album_unfold_port_slot_count);
            return deviceSpec;
        }

        private DeviceSpec getLitePhoneSpec(Resources resources) {
            int portCount = resources.getInteger(R.integer.lite_phone_port_common_album_slot_count);
            int landCount = resources.getInteger(R.integer.lite_phone_land_common_album_slot_count);
            int gap = resources.getDimensionPixelSize(R.dimen.album_slot_gap);
            return new DeviceSpec(portCount, landCount, gap);
        }

        private DeviceSpec getLiteTabletSpec(Resources resources) {
            int portCount =
                    resources.getInteger(R.integer.lite_tablet_port_common_album_slot_count);
            int landCount =
                    resources.getInteger(R.integer.lite_tablet_land_common_album_slot_count);
            int gap = resources.getDimensionPixelSize(R.dimen.album_slot_gap);
            return new DeviceSpec(portCount, landCount, gap);
        }

        /**
         * A TV uses one count for both orientations and a TV-specific gap.
         */
        private DeviceSpec getTelevisionSpec(Resources resources) {
            int slotCount = resources.getInteger(R.integer.tv_album_slot_count);
            int space = resources.getDimensionPixelSize(R.dimen.tv_album_slot_gap);
            return new DeviceSpec(slotCount, slotCount, space);
        }

        /**
         * Lazy synchronized singleton. It returns null, without caching, when the context or its
         * resources are missing.
         */
        public static synchronized CommonAlbumSpec getInstance(Context context) {
            if (sInstance == null) {
                if (context != null && context.getResources() != null) {
                    sInstance = new CommonAlbumSpec(context);
                }
            }
            return sInstance;
        }
    }

    /**
     * Video-grid singleton, reached through CommonAlbumFragment and getCommonSpecProvider.
     * LITE_PHONE and LITE_TABLET have no case here, so they use the default counts.
     */
    private static class CommonAlbumVideoSpec extends SlotSpec {
        private static CommonAlbumVideoSpec sInstance;

        private CommonAlbumVideoSpec(Context context) {
            super(context);
            if (context == null || context.getResources() == null) {
                return;
            }
            Device device = Device.getDevice(context);
            Resources resources = context.getResources();
            mFloatingWindowSlotCount =
                    resources.getInteger(R.integer.floating_window_slot_count);
            switch (device) {
                case FOLDABLE:
                    mDeviceSpec = getFoldableDeviceSpec(resources);
                    break;
                case TELEVISION:
                    mDeviceSpec = getTelevisionSpec(resources);
                    break;
                case TABLET:
                    mDeviceSpec = getTabletSpec(resources);
                    break;
                default:
                    mDeviceSpec = getDefaultSpec(resources);
            }
        }

        public static synchronized CommonAlbumVideoSpec getInstance(Context context) {
            if (sInstance == null) {
                if (context != null && context.getResources() != null) {
                    sInstance = new CommonAlbumVideoSpec(context);
                }
            }
            return sInstance;
        }

        private DeviceSpec getDefaultSpec(Resources resources) {
            int gap = resources.getDimensionPixelSize(R.dimen.camera_video_album_slot_gap);
            int portCount = resources.getInteger(R.integer.port_video_album_slot_count);
            int landCount = resources.getInteger(R.integer.land_video_album_slot_count);
            return new DeviceSpec(portCount, landCount, gap);
        }

        /**
         * The folded base counts reuse the default video resources. Only the unfolded maxima come
         * from foldable resources.
         */
        private DeviceSpec getFoldableDeviceSpec(Resources resources) {
            int portCount = resources.getInteger(R.integer.port_video_album_slot_count);
            int landCount = resources.getInteger(R.integer.land_video_album_slot_count);
            int gap = resources.getDimensionPixelSize(R.dimen.camera_video_album_slot_gap);
            FoldableDeviceSpec deviceSpec = new FoldableDeviceSpec(portCount, landCount, gap);
            deviceSpec.maxUnfoldPortSlotCount =
                    resources.getInteger(R.integer.video_album_foldable_port_slot_count);
            deviceSpec.maxUnfoldLandSlotCount =
                    resources.getInteger(R.integer.video_album_foldable_land_slot_count);
            return deviceSpec;
        }

        private DeviceSpec getTelevisionSpec(Resources resources) {
            int slotCount = resources.getInteger(R.integer.tv_album_slot_count);
            int space = resources.getDimensionPixelSize(R.dimen.tv_album_slot_gap);
            return new DeviceSpec(slotCount, slotCount, space);
        }

        /**
         * Tablet counts have their own resources but share the video gap with the default spec.
         */
        private DeviceSpec getTabletSpec(Resources resources) {
            int gap = resources.getDimensionPixelSize(R.dimen.camera_video_album_slot_gap);
            int portCount = resources.getInteger(R.integer.video_album_tablet_port_slot_count);
            int landCount = resources.getInteger(R.integer.video_album_tablet_land_slot_count);
            return new DeviceSpec(portCount, landCount, gap);
        }
    }

    /**
     * The grids of a common album screen: its photo grid and its video grid.
     */
    public static class CommonAlbumFragment {
        private static CommonAlbumFragment sInstance;
        private final SlotSpec slotViewSpec;
        private final SlotSpec videoSlotSpec;

        /**
         * Both fields refer to the shared singletons, so this holder and getCommonSpecProvider
         * hand out the same objects.
         */
        private CommonAlbumFragment(Context context) {
            slotViewSpec = CommonAlbumSpec.getInstance(context);
            videoSlotSpec = CommonAlbumVideoSpec.getInstance(context);
        }

        /**
         * Returns null without caching when context or its resources are missing.
         */
        public static synchronized CommonAlbumFragment get(Context context) {
            if (sInstance == null && context != null && context.getResources() != null) {
                sInstance = new CommonAlbumFragment(context);
            }
            return sInstance;
        }

        public SlotSpec getSlotViewSpec() {
            return slotViewSpec;
        }

        public SlotSpec getVideoSlotSpec() {
            return videoSlotSpec;
        }
    }

    /**
     * Picks the video or photo singleton. It can return null when neither exists yet and the
     * context or its resources are missing.
     */
    public static SlotSpec getCommonSpecProvider(Context context, boolean isSlotVideoView) {
        return isSlotVideoView ? CommonAlbumVideoSpec.getInstance(context)
                : CommonAlbumSpec.getInstance(context);
    }

    /**
     * Timeline page holder that pairs a title-label spec with a list slot spec.
     */
    public static class LocalCameraAlbumPage {
        private static LocalCameraAlbumPage sInstance;
        private TimeAxisLabelTitleSpec titleLabelSpec;
        private ListSlotViewSpec slotViewSpec;

        private LocalCameraAlbumPage(Context context) {
            // A null context is replaced by the one from GalleryUtils. Unlike the other holders,
            // get therefore builds and caches an instance on its first call whatever it is passed.
            if (context == null) {
                context = GalleryUtils.getContext();
            }
            // The title spec is configured first because its labelMinHeight supplies the list
            // spec's titleHeight.
            titleLabelSpec = config(context, new TimeAxisLabelTitleSpecImp());
            slotViewSpec = config(context, new ListSlotViewSpecImp());
            // Set after config, so the list spec's hooks never see it and the value cannot be
            // overwritten by them.
            slotViewSpec.titleHeight = titleLabelSpec.labelMinHeight;
            // Logs both specs' values.
            Printer.printDataClass("slotViewSpec", slotViewSpec);
            Printer.printDataClass("titleLabelSpec", titleLabelSpec);
        }

        public static synchronized LocalCameraAlbumPage get(Context context) {
            if (sInstance == null) {
                sInstance = new LocalCameraAlbumPage(context);
            }
            return sInstance;
        }

        public ListSlotViewSpec getSlotViewSpec() {
            return slotViewSpec;
        }
    }

    /**
     * Overrides only configCommon. It derives paints and measured text heights from the resource
     * sizes and colors.
     */
    private static class TimeAxisLabelTitleSpecImp extends TimeAxisLabelTitleSpec {

        @Override
        void configCommon(Context context) {
            // Missing resources leave every size, paint and height unset, so labelMinHeight stays
            // at its default.
            if (context.getResources() == null) {
                return;
            }
            Resources res = context.getResources();
            timeLineTopMargin = res.getDimensionPixelSize(R.dimen.time_line_label_top_margin);
            timeLineBottomMargin =
                    res.getDimensionPixelSize(R.dimen.time_line_label_bottom_margin);
            timeLineTextSize = res.getDimensionPixelSize(R.dimen.time_line_text_size);
            timeLineGroupTitleTextSize = res.getDimensionPixelSize(
                    R.dimen.time_line_group_title_text_size);
            timeLineTextColor =
                    res.getColor(R.color.time_line_text_color, context.getTheme());
            bardianTimeLineGroupTitleTextColor = res
                    .getColor(R.color.time_line_group_title_text_color, context.getTheme());
            timeTextPaint = createTextPaint(timeLineTextSize, timeLineTextColor);
            // The font family name comes from the GalleryUtils context, not the context passed in.
            // The style is normal.
            timeTextPaint.setTypeface(Typeface.create(
                    GalleryUtils.getContext().getResources().getString(
                            R.string.emui_text_font_family_medium),
                    Typeface.NORMAL));
            // Measured after the typeface is set because the font family changes the line height.
            mTimeTextHeight = GalleryUtils.getFontHeightOfPaint(timeTextPaint);

            groupTitleTextPaint = createTextPaint(
                    timeLineGroupTitleTextSize, bardianTimeLineGroupTitleTextColor);
            // 127 of the 0–255 alpha range, about half opacity. It is applied on top of the color
            // from resources.
            groupTitleTextPaint.setAlpha(127);
            mGroupTitleTextHeight = GalleryUtils.getFontHeightOfPaint(groupTitleTextPaint);

            // Computed last because it needs both measured heights. Both texts and their margins
            // stack into the minimum label height.
            labelMinHeight = getTitleHeight(
                    context,
                    this,
                    mTimeTextHeight,
                    mGroupTitleTextHeight);
        }
    }

    /**
     * Timeline grid values: day-view counts and month/year column counts per orientation, filled
     * by whichever product hook config selects.
     */
    private static class ListSlotViewSpecImp extends ListSlotViewSpec {
        @Override
        void configCommon(Context context) {
            if (context.getResources() == null) {
                return;
            }
            // Only the gap is read here. The counts come from the later hooks.
            slotGap = context.getResources().getDimensionPixelSize(R.dimen.time_line_slot_gap);
        }

        @Override
        void configMultiRowConfig(Context context, Resources resources) {
            // Row counts come from the same resources on every product, so this hook sets them
            // before any product branch runs.
            slotRowCountByMonth = resources.getInteger(R.integer.time_month_slot_row_count);
            slotRowCountByYear = resources.getInteger(R.integer.time_year_slot_row_count);
        }

        @Override
        void configTahiti(Context context, Resources resources) {
            // Tahiti fills two sets: the plain fields read at 552–557 and the Tahiti-prefixed
            // fields at 559–565, plus a landscape multi-window year count.
            slotPortCountByDay = resources.getInteger(R.integer.tahiti_main_port_time_day_slot_count);
            slotLandCountByDay = resources.getInteger(R.integer.tahiti_main_land_time_day_slot_count);
            slotPortColCountByMonth = resources.getInteger(R.integer.tahiti_main_port_time_month_slot_col_count);
            slotLandColCountByMonth = resources.getInteger(R.integer.tahiti_main_land_time_month_slot_col_count);
            slotPortColCountByYear = resources.getInteger(R.integer.tahiti_main_port_time_year_slot_col_count);
            slotLandColCountByYear = resources.getInteger(R.integer.tahiti_main_land_time_year_slot_col_count);

            tahitiSlotPortCountByDay = resources.getInteger(R.integer.tahiti_port_time_day_slot_count);
            tahitiSlotLandCountByDay = resources.getInteger(R.integer.tahiti_land_time_day_slot_count);
            tahitiSlotPortColCountByMonth = resources.getInteger(R.integer.tahiti_port_time_month_slot_col_count);
            tahitiSlotLandColCountByMonth = resources.getInteger(R.integer.tahiti_land_time_month_slot_col_count);
            tahitiSlotPortColCountByYear = resources.getInteger(R.integer.tahiti_port_time_year_slot_col_count);
            tahitiSlotLandColCountByYear = resources.getInteger(R.integer.tahiti_land_time_year_slot_col_count);
            tahitiSlotLandMultiWindowColCountByYear = resources.getInteger(R.integer.tahiti_land_multi_window_time_year_slot_col_count);
        }

        @Override
        void configLitePhone(Context context, Resources resources) {
            // Day and year counts have lite-phone resources, but month columns use the generic
            // month resources.
            slotPortCountByDay = resources.getInteger(R.integer.lite_phone_port_time_day_slot_count);
            slotLandCountByDay = resources.getInteger(R.integer.lite_phone_land_time_day_slot_count);
            slotPortColCountByMonth = resources.getInteger(R.integer.port_time_month_slot_col_count);
            slotLandColCountByMonth = resources.getInteger(R.integer.land_time_month_slot_col_count);
            slotPortColCountByYear = resources.getInteger(R.integer.lite_phone_port_time_year_slot_col_count);
            slotLandColCountByYear = resources.getInteger(R.integer.lite_phone_land_time_year_slot_col_count);
        }

        @Override
        void configLiteTablet(Context context, Resources resources) {
            // Day counts here come from the lite-tablet common-album resources. The month and year
            // resources are the generic ones.
            slotPortCountByDay = resources.getInteger(R.integer.lite_tablet_port_common_album_slot_count);
            slotLandCountByDay = resources.getInteger(R.integer.lite_tablet_land_common_album_slot_count);
            slotPortColCountByMonth = resources.getInteger(R.integer.port_time_month_slot_col_count);
            slotLandColCountByMonth = resources.getInteger(R.integer.land_time_month_slot_col_count);
            slotPortColCountByYear = resources.getInteger(R.integer.port_time_year_slot_col_count);
            slotLandColCountByYear = resources.getInteger(R.integer.land_time_year_slot_col_count);
        }

        @Override
        void configHomeVision(Context context, Resources resources) {
            // Home vision takes the ordinary values with landscape read from landscape resources.
            configDefault(context, resources, false);
        }

        @Override
        void configDefault(Context context, Resources resources, boolean isInSuspensionWindow) {
            slotPortCountByDay = resources.getInteger(R.integer.port_time_day_slot_count);
            slotPortColCountByMonth = resources.getInteger(R.integer.port_time_month_slot_col_count);
            slotPortColCountByYear = resources.getInteger(R.integer.port_time_year_slot_col_count);
            if (isInSuspensionWindow) {
                slotLandCountByDay = slotPortCountByDay;
                slotLandColCountByMonth = slotPortColCountByMonth;
                slotLandColCountByYear = slotPortColCountByYear;
            } else {
                slotLandCountByDay = resources.getInteger(R.integer.land_time_day_slot_count);
                slotLandColCountByMonth = resources.getInteger(
                        R.integer.land_time_month_slot_col_count);
                slotLandColCountByYear = resources.getInteger(R.integer.land_time_year_slot_col_count);
            }
        }

        @Override
        void onConfig(Context context) {
            // Runs after every branch and the floating-window override, so in default-landscape PC
            // mode the landscape day count is always 10.
            if (ProductShape.isDefaultLandAndInPcMode(context)) {
                slotLandCountByDay = PCMODE_SLOT_COUNT;
            }
        }
    }
}
