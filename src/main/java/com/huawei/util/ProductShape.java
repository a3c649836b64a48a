/*
 * Classifies the running device and its current screen posture: phone, tablet, TV characteristic,
 * large foldable, PAL product, PC mode, and portrait or landscape feel. It works from system
 * properties, product-name prefixes, a resource flag, and the live fold and multi-window state.
 * When the class loads, a comma-separated fold configuration is parsed into a position-indexed
 * array, which the dual-display and sub-display checks read. The foldable, large-foldable, PAL and
 * lite-phone answers are computed on first call and cached in static flag pairs. The display-mode
 * and orientation checks are re-evaluated on every call.
 */
package com.huawei.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;

import com.android.gallery3d.util.FoldDisplayModeManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.photos.R;

import java.util.Locale;

public class ProductShape {
    private static final String DOUBLE_DISPLAY_FLAG = "1";

    /**
     * Position in the comma-separated fold configuration whose value must equal
     * DOUBLE_DISPLAY_FLAG for isDualDisplayProduct to return true.
     */
    private static final int INDEX_DOUBLE_DISPLAY = 8;

    /**
     * Position in the fold configuration that isInFoldingProduct compares with IN_FOLDING_FLAG.
     */
    private static final int INDEX_FOLD = 1;

    /**
     * Upper-case product-name prefixes. A foldable device whose name starts with any of them
     * counts as a large foldable, which also keeps it out of isTabletProduct.
     */
    private static final String[] LARGE_FOLDABLE_PRODUCTS = new String[]{
            "TAH-",
            "RLI-",
            "TET-",
            "TXL-",
            "PAL-",
            "DHF-"};

    /**
     * Prefixes used by isPalProduct; both also appear in LARGE_FOLDABLE_PRODUCTS.
     */
    private static final String[] PAL_PRODUCTS = new String[]{
            "PAL-",
            "DHF-"
    };

    private static final int NINETY_DEGREE = 90;

    private static final int TRIPLE_NINETY = 270;

    /**
     * Fallback passed to Settings.System.getInt, so a missing navigation-bar setting never equals
     * DEFAULT_PRODUCT_DP.
     */
    private static final int PRODUCT_DP = 600;

    private static final int DEFAULT_PRODUCT_DP = 480;

    private static final String[] SUPPORT_AI_STORY_PRODUCT = new String[]{
            "TAS-",
            "LIO-",
            "ANA-",
            "ELS-",
            "MRX-",
            "OXF-",
            "WLZ-",
            "EBG-",
            "SCMR-",
            "TAHC-",
            "BMH-",
            "JER-",
            "JEF-"
    };
    
    private static final String[] SUPPORT_VIDEO_IMMERSIVE_PLAY_PRODUCT = new String[]{
            "JAC-",
            "CET-",
            "BAU-",
            "DCO-"
    };

    private static final String IN_FOLDING_FLAG = "0";

    private static final String SPLIT_COMMA = ",";

    private static final String TAG = LogTags.getAppTag(ProductShape.class.getSimpleName());

    /**
     * The cached answers come in pairs of a checked flag and a value. The flag is set only after
     * the value is stored, and later calls return the stored value without reading properties
     * again.
     */
    private static boolean sHasCheckedLargeFoldable = false;

    private static boolean sHasCheckedPalProduct = false;

    private static boolean sIsFoldableProduct = false;

    /**
     * Fold configuration fields keyed by their position. It stays null when the property is empty,
     * which makes isInFoldingProduct and isDualDisplayProduct return false.
     */
    private static SparseArray<String> sFoldDisplayArray;

    private static boolean sIsGetProduct = false;

    private static boolean sIsHasInitializePhoneProduct = false;

    private static boolean sIsLargeFoldable = false;

    private static boolean sIsPalProduct = false;

    private static boolean sIsPhoneProduct = false;

    static {
        // Runs once when the class loads, so later changes to the foldable property are not picked
        // up.
        parseFoldDisplayConfiguration();
    }

    private ProductShape() {
    }

    /**
     * Stores field n of the foldable property under key n; for example "a,0,b" puts "0" at key 1.
     * String.split drops trailing empty fields, and positions past the end return null from
     * SparseArray.get, so the equals checks on them fail.
     */
    private static void parseFoldDisplayConfiguration() {
        String productFoldConfig = SystemPropertiesManager.getInstance().getFoldable();

        if (TextUtils.isEmpty(productFoldConfig)) {
            return;
        }

        int i = 0;
        String[] productFoldValue = productFoldConfig.split(SPLIT_COMMA);
        sFoldDisplayArray = new SparseArray<>();
        for (String value : productFoldValue) {
            sFoldDisplayArray.put(i++, value);
        }
    }

    public static boolean isTablet() {
        return "tablet".equals(SystemPropertiesManager.getInstance().getCharacteristics());
    }

    /**
     * Reads the foldable property once and caches it; the trace section brackets only that first,
     * uncached read.
     */
    private static boolean isFoldableProduct() {
        if (sIsGetProduct) {
            return sIsFoldableProduct;
        }

        TraceControllerUtils.beginSection("isFoldableProduct");
        sIsFoldableProduct = SystemPropertiesManager.getInstance().isFoldable();
        sIsGetProduct = true;
        GalleryLog.debug(TAG, "sIsFoldableProduct = " + sIsFoldableProduct);
        TraceControllerUtils.endSection();
        return sIsFoldableProduct;
    }

    /**
     * A device is a large foldable when the foldable property is set and its product name has a
     * prefix from LARGE_FOLDABLE_PRODUCTS. The answer is computed once and then served from the
     * cache.
     */
    public static boolean isLargeFoldableProduct() {
        if (sHasCheckedLargeFoldable) {
            return sIsLargeFoldable;
        }
        TraceControllerUtils.beginSection("isLargeFoldableProduct");
        sIsLargeFoldable = isFoldableProduct() && isOneOfGivenProducts(LARGE_FOLDABLE_PRODUCTS);
        sHasCheckedLargeFoldable = true;
        GalleryLog.debug(TAG, "sIsLargeFoldable = " + sIsLargeFoldable);
        TraceControllerUtils.endSection();
        return sIsLargeFoldable;
    }

    public static boolean isFullDisplay() {
        // Unlike the cached product checks, the display mode is queried on every call, so the
        // result follows folding and unfolding; only a reported mode of 1 counts as full display.
        return isLargeFoldableProduct()
                && FoldDisplayModeManager.getInstance().getDisplayMode() == 1;
    }

    public static boolean isTabletProduct(Context context) {
        // A null context or null resources gives false. Otherwise the resource flag or the tablet
        // characteristic marks a tablet, but a large foldable is never counted as one, even when
        // those say tablet.
        return context != null
                && context.getResources() != null
                && (context.getResources().getBoolean(R.bool.is_tablet_product)
                || ProductShape.isTablet())
                && !isLargeFoldableProduct();
    }

    /**
     * Checks run in order and the first match wins. Split-window position 5 returns true on any
     * device. A phone that is not a large foldable returns true in portrait or in multi-window. A
     * large foldable returns true when folded and portrait, or when in full display and
     * multi-window. For example, an unfolded large foldable in a single window gives false.
     */
    public static boolean checkIsPhonePortOrTahitiLikePhonePort(Activity activity) {
        if (activity == null) {
            GalleryLog.debug(TAG, "checkIsPhonePortOrTahitiLikePhonePort activity is null");
            return false;
        }

        TraceControllerUtils.beginSection("checkIsPhonePortOrTahitiLikePhonePort");
        boolean isPhone = !isTabletProduct(activity);
        boolean isPort = LayoutHelper.isScreenPortFeel();
        boolean isFoldable = isLargeFoldableProduct();
        boolean isFullDisplay = isFullDisplay();
        boolean isInMultiWindow = MultiWindowStatusHolder.isInMultiWindowMode();
        int splitWindowPosition = MultiWindowStatusHolder.getSplitWindowPosition();
        boolean isSplitWindowScreenOn = splitWindowPosition == 5;

        if (isSplitWindowScreenOn) {
            // Every early return closes the trace section opened above, keeping beginSection and
            // endSection balanced on all paths.
            TraceControllerUtils.endSection();
            return true;
        }

        if (isPhone && !isFoldable && (isPort || isInMultiWindow)) {
            TraceControllerUtils.endSection();
            return true;
        }

        if (isFoldable) {
            if (!isFullDisplay && isPort) {
                TraceControllerUtils.endSection();
                return true;
            }
            if (isFullDisplay && isInMultiWindow) {
                TraceControllerUtils.endSection();
                return true;
            }
        }
        TraceControllerUtils.endSection();
        return false;
    }

    /**
     * Portrait feel forces false. In landscape the result is true for a non-tablet that is not a
     * large foldable, or for a large foldable that is not in full display. A null context makes
     * isTabletProduct return false, so it is treated as a phone.
     */
    public static boolean checkIsPhoneLandOrTahitiLikePhoneLand(Context context) {
        TraceControllerUtils.beginSection("checkIsPhoneLandOrTahitiLikePhoneLand");
        boolean isFoldable = isLargeFoldableProduct();
        boolean flag = !isTabletProduct(context) && !isFoldable;
        flag = (!LayoutHelper.isScreenPortFeel()) ? (flag || (isFoldable && !isFullDisplay())) : false;
        TraceControllerUtils.endSection();
        return flag;
    }

    public static int getDisplayId(Context context) {
        // Falls back to the default display when the context is null or the window service is not
        // a WindowManager.
        if (context == null) {
            return Display.DEFAULT_DISPLAY;
        }

        Object windowManager = context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager instanceof WindowManager) {
            return ((WindowManager) windowManager).getDefaultDisplay().getDisplayId();
        }

        return Display.DEFAULT_DISPLAY;
    }

    /**
     * 桌面模式或车机模式则判为PC模式，子屏除外
     *
     * @return true-PC模式，false-其他
     */
    public static boolean isPcMode() {
        return isPcModeDisplayId(LayoutHelper.getDisplayId());
    }

    /**
     * 桌面模式或车机模式则判为PC模式，子屏除外
     *
     * @return true-PC模式，false-其他
     */
    public static boolean isPcMode(Context context) {
        if (context == null) {
            return false;
        }
        return isPcModeDisplayId(getDisplayId(context));
    }

    /**
     * 配置了display id 为 0或-1,或者子屏，则为手机模式，否则为PC模式
     *
     * @return true-PC模式，false-其他
     */
    private static boolean isPcModeDisplayId(int displayId) {
        // PC mode needs a display id other than both the default and the invalid id, and excludes
        // the sub-display mode from isInBalSubDisplayMode. For example, display id 2 outside
        // sub-display mode gives true.
        return displayId != Display.DEFAULT_DISPLAY && displayId != Display.INVALID_DISPLAY && !isInBalSubDisplayMode();
    }

    public static boolean isDefaultLandOrientationProduct() {
        // Counts as landscape by default when the panel orientation property is 90 or 270, or when
        // isNavbarBottomLandShow reports true.
        int panelOrientation = SystemPropertiesManager.getInstance().getPanelOrientation();
        return panelOrientation == NINETY_DEGREE
                || panelOrientation == TRIPLE_NINETY
                || SystemPropertiesManager.getInstance().isNavbarBottomLandShow();
    }

    public static boolean isDefaultLandAndInPcMode(Context context) {
        return isPcMode(context) && isDefaultLandOrientationProduct();
    }

    public static boolean isHomeVision() {
        return "tv".equals(SystemPropertiesManager.getInstance().getCharacteristics());
    }

    public static boolean isTabletProductLand(Context context) {
        // isTablet is checked again because isTabletProduct drops large foldables, so a large
        // foldable with the tablet characteristic still counts here when not in portrait feel.
        return (isTabletProduct(context) || isTablet()) && !LayoutHelper.isScreenPortFeel();
    }

    public static boolean isShowNavBarFootAndTabletProductLand(Context context) {
        return isTabletProductLand(context)
                && SystemPropertiesManager.getInstance().isSupportNavBarSlide();
    }

    public static boolean isShowNavBarFootOrRightWhenLand(Context context) {
        if (context == null) {
            return false;
        }

        // The setting defaults to PRODUCT_DP when absent. Only a stored value of 480 combined with
        // an exact match on the product name below returns true.
        int splitNavDp = Settings.System.getInt(
                context.getContentResolver(), "hw_split_navigation_bar_dp", PRODUCT_DP);

        return splitNavDp == DEFAULT_PRODUCT_DP
                && "HDL-L0J".equals(SystemPropertiesManager.getInstance().getProductName());
    }

    public static boolean isShowNavBarFootWhenTabletProductLand(Context context) {
        return isShowNavBarFootAndTabletProductLand(context)
                || isShowNavBarFootOrRightWhenLand(context);
    }

    public static boolean isSupportDrag() {
        GalleryLog.debug(TAG, "isLargeFoldableProduct:" + isLargeFoldableProduct());
        // Any one of three conditions enables drag: a large foldable, a non-lite tablet judged
        // through the application context, or multi-window support.
        return isLargeFoldableProduct()
                || (isTabletProduct(GalleryUtils.getContext()) && !SystemPropertiesManager.getInstance().isLiteProduct())
                || SystemPropertiesManager.getInstance().isSupportMultiWindow();
    }

    /**
     * Uses the same inputs as checkIsPhonePortOrTahitiLikePhonePort, but takes multi-window state
     * from the activity rather than MultiWindowStatusHolder. Large foldables match only the
     * TAHITI_ cases, and TAHITI_UNFOLD_STATUS is true for both multi-window and single-window full
     * display. A null activity or an unlisted status gives false.
     */
    public static boolean judgeDeviceStatus(Activity activity, GalleryUtils.DeviceStatus deviceStatus) {
        if (activity == null) {
            return false;
        }
        boolean isPhone = !isTabletProduct(activity);
        boolean isPort = LayoutHelper.isScreenPortFeel();
        boolean isFoldable = isLargeFoldableProduct();
        boolean isFullDisplay = isFullDisplay();
        boolean isInMultiWindow = activity.isInMultiWindowMode();
        switch (deviceStatus) {
            case PHONE_PORT_STATUS:
                return isPhone && isPort && !isFoldable;
            case PHONE_LAND_STATUS:
                return isPhone && !isPort && !isFoldable;
            case PAD_PORT_STATUS:
                return !isPhone && !isFoldable && isPort;
            case PAD_LAND_STATUS:
                return !isPhone && !isFoldable && !isPort;
            case PAD_LAND_MULTI_WINDOW_STATUS:
                return !isPhone && !isFoldable && !isPort && isInMultiWindow;
            case TAHITI_FOLD_PORT_STATUS:
                return isFoldable && !isFullDisplay && isPort;
            case TAHITI_FOLD_LAND_STATUS:
                return isFoldable && !isFullDisplay && !isPort;
            case TAHITI_UNFOLD_MULTI_WINDOW_STATUS:
                return isFoldable && isFullDisplay && isInMultiWindow;
            case TAHITI_UNFOLD_SINGLE_WINDOW_STATUS:
                return isFoldable && isFullDisplay && !isInMultiWindow;
            case TAHITI_UNFOLD_STATUS:
                return isFoldable && isFullDisplay;
            default:
                return false;
        }
    }

    public static boolean isLitePhoneProduct(Context context) {
        // Computed from the first call's context and then cached, so later calls return that
        // result whatever context they pass. A null first context counts as not a tablet.
        if (!sIsHasInitializePhoneProduct) {
            sIsPhoneProduct = SystemPropertiesManager.getInstance().isLiteProduct()
                    && !isTabletProduct(context) && !isHomeVision();
            sIsHasInitializePhoneProduct = true;
        }
        return sIsPhoneProduct;
    }

    public static boolean isLiteTabletProduct(Context context) {
        return SystemPropertiesManager.getInstance().isLiteProduct()
                && isTabletProduct(context);
    }

    public static void updateWindowSize(Context context) {
        // Only PC-mode landscape-default devices, large foldables and tablet-characteristic
        // devices are refreshed; on others the call does nothing. GalleryUtils is initialized
        // before LayoutHelper.update runs.
        if (isDefaultLandAndInPcMode(context) || isLargeFoldableProduct() || ProductShape.isTablet()) {
            GalleryUtils.initialize(context);
            LayoutHelper.update(context);
        }
    }

    /**
     * set screen orientation for tablet
     *
     * @param activity the activity need to set screen orientation
     */
    public static void setOrientationForTablet(Activity activity) {
        if (activity == null) {
            return;
        }
        // Tablets follow the user's rotation preference. Everything else, including large
        // foldables (which isTabletProduct excludes), gets an orientation chosen without the
        // sensor.
        if (isTabletProduct(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    /**
     * is support ai story product
     *
     * @return true if product support
     */
    public static boolean isSupportAiStoryProduct() {
        return isOneOfGivenProducts(SUPPORT_AI_STORY_PRODUCT);
    }

    /**
     * is product support video immersive play
     *
     * @return whether product support video immersive play
     */
    public static boolean isProductSupportVideoImmersivePlay() {
        return isOneOfGivenProducts(SUPPORT_VIDEO_IMMERSIVE_PLAY_PRODUCT);
    }

    /**
     * whether the product is one of given product
     * @param products product array supporting
     * @return true if product is one of given products
     */
    private static boolean isOneOfGivenProducts(String[] products) {
        // Matches by prefix on the upper-cased name, using Locale.ROOT so the default locale
        // cannot change the letters; for example "abc-x1" becomes "ABC-X1" and matches "ABC-". A
        // null or empty name matches nothing.
        String productName = SystemPropertiesManager.getInstance().getProductName();
        GalleryLog.debug(TAG, "productName:" + productName);
        if (TextUtils.isEmpty(productName)) {
            return false;
        }
        productName = productName.toUpperCase(Locale.ROOT);
        for (String product : products) {
            if (productName.startsWith(product)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the screen diagonal in inches: the real pixel width and height divided by the x and
     * y dpi give each side in inches, combined by Pythagoras. For example, 1080 x 2340 pixels at
     * 400 dpi gives 2.7 and 5.85 inches, about 6.44. Returns 0.0 for a null context or when the
     * window service is not a WindowManager.
     */
    public static double getPhysicsScreenSize(Context context) {
        if (context == null) {
            return 0.0;
        }

        Object windowManager = context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager instanceof WindowManager) {
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point mPhysicsDisplay = new Point();
            mWindowManager.getDefaultDisplay().getRealSize(mPhysicsDisplay);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return Math.sqrt(Math.pow(mPhysicsDisplay.x / dm.xdpi, 2)
                    + Math.pow(mPhysicsDisplay.y / dm.ydpi, 2));
        }
        return 0.0;
    }

    public static boolean isBaliProduct() {
        // Requires the field at INDEX_FOLD to be "0" and the field at INDEX_DOUBLE_DISPLAY to be
        // "1", and each check also requires the foldable property.
        return isInFoldingProduct() && isDualDisplayProduct();
    }

    public static boolean isInBalSubDisplayMode(){
        // Adds the live sub-display state from FoldDisplayModeManager, so unlike isBaliProduct
        // this result can change between calls.
        return isBaliProduct() && FoldDisplayModeManager.getInstance().isSubDisplayMode();
    }

    private static boolean isInFoldingProduct() {
        return isFoldableProduct() && sFoldDisplayArray != null
                && IN_FOLDING_FLAG.equals(sFoldDisplayArray.get(INDEX_FOLD));
    }

    private static boolean isDualDisplayProduct() {
        return isFoldableProduct() && sFoldDisplayArray != null
                && DOUBLE_DISPLAY_FLAG.equals(sFoldDisplayArray.get(INDEX_DOUBLE_DISPLAY));
    }

    public static boolean isPalProduct() {
        // Cached the same way as isLargeFoldableProduct, but without a trace section.
        if (sHasCheckedPalProduct) {
            return sIsPalProduct;
        }

        boolean isFoldable = isFoldableProduct();
        sIsPalProduct = isFoldable && isOneOfGivenProducts(PAL_PRODUCTS);
        sHasCheckedPalProduct = true;
        return sIsPalProduct;
    }

    public static boolean isNotchProduct() {
        // True when the notch property flag is set or the device is a PAL product, whatever its
        // fold state.
        return GalleryUtils.IS_NOTCH_PROP || isPalProduct();
    }
    public static boolean isFullDisplayPalProduct() {
        return isPalProduct() && isFullDisplay();
    }

    /**
     * 判断是否是非智慧屏且非lite的产品
     *
     * @return true表示是， false表示不是
     */
    public static boolean isPremiumMobileProduct() {
        return !isHomeVision() && !SystemPropertiesManager.getInstance().isLiteProduct();
    }
}
