/*
 * Computes grid layout values for the album list on a 36-column grid. ListAlbumSetNewConfig asks a
 * LayoutRules object for a span style and a ratio style per position, and Spec turns those styles
 * into column counts and width-to-height ratios. Spec.update, reached through build or update,
 * must run with a Context before the results reflect the device. It picks the single-card column
 * count from product shape, orientation and multi-window state. It then recomputes the
 * three-to-two ratio from the window width and the item margin from SpecCallback; before that a
 * single card spans one column and the ratio is 1.5.
 */
package com.huawei.gallery.ablumlist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

final class Config {
    /**
     * Supplies the gap between cards in pixels; Spec uses it only in initRatioForMiddleCard, and
     * the default returns 0.
     */
    interface SpecCallback {
        int getItemMargin();
    }

    static class Spec {
        private static final String TAG = "Spec";
        /**
         * Total columns of the grid, which the span counts chosen in update divide evenly; for
         * example, a single span of 9 gives four cards per row.
         */
        private static final int SPAN_COUNT = 36;
        private static final float ONE_TO_ONE = 1.0f;
        private static final float THREE_TO_FOUR = 0.75f;
        private static final float THREE_TO_TWO = 1.5f;

        private static final int DOUBLE = 2;
        private static final int ONE_THREE = 3;
        private static final int ONE_FOUR = 4;
        private static final int ONE_SIX = 6;
        private static final int ONE_NINE = 9;
        private static final int HALF_VALUE = 2;
        private static final float PC_MODE_RATIO = 1.5f;

        private final int mSpanCount = SPAN_COUNT;
        /**
         * Columns one ordinary card takes; it is 1 until update runs and then one of 4, 6, 9, 12
         * or 18.
         */
        private int mSingleSpanCount = 1;
        /**
         * Replaced on every update by the computed middle-card ratio; 1.5 is only the starting
         * value and the fallback.
         */
        private float mThreeToTwo = THREE_TO_TWO;
        private SpecCallback mSpecCallback = new SpecCallback() {
            public int getItemMargin() {
                return 0;
            }
        };

        private Spec() {
        }

        /**
         * A null callback is ignored, so the zero-margin default stays in place.
         */
        void setSpecCallback(SpecCallback specCallback) {
            if (specCallback == null) {
                return;
            }
            mSpecCallback = specCallback;
        }

        /**
         * DOUBLE_SPAN follows the device-dependent single span, while HALF_SPAN and WHOLE_SPAN are
         * fixed at 18 and 36; for example, a single span of 6 gives a double span of 12.
         */
        int getSpanCount(LayoutRules.SpanStyle spanStyle) {
            switch (spanStyle) {
                case DOUBLE_SPAN:
                    return mSingleSpanCount * DOUBLE;
                case HALF_SPAN:
                    return mSpanCount / DOUBLE;
                case WHOLE_SPAN:
                    return mSpanCount;
                default:
                    return mSingleSpanCount;
            }
        }

        /**
         * Only THREE_TWO depends on update; ONE_ONE and any other style give 1.0.
         */
        float getRatio(LayoutRules.RatioStyle ratioStyle) {
            switch (ratioStyle) {
                case THREE_TWO:
                    return mThreeToTwo;
                case THREE_FOUR:
                    return THREE_TO_FOUR;
                default:
                    return 1.0f;
            }
        }


        private void update(Context context) {
            final boolean multiWindow = MultiWindowStatusHolder.isInNewMultiWindowMode()
                || MultiWindowStatusHolder.isInMultiWindowMode();

            boolean isCardStyle = AlbumListUtils.isCardStyle();
            // Card style uses wider spans and so fewer cards per row: 18, 9 and 6 columns (2, 4
            // and 6 per row), against 12, 6 and 4 (3, 6 and 9 per row) otherwise.
            final int largeSpanCount = isCardStyle ? ONE_SIX * ONE_THREE : ONE_FOUR * ONE_THREE;
            final int middleSpanCount = isCardStyle ? ONE_NINE : ONE_SIX;
            final int smallSpanCount = isCardStyle ? ONE_SIX : ONE_FOUR;

            GalleryLog.debug(TAG, "config paras multiWindow:" + multiWindow
                    + ", ProductShape.isLargeFoldableProduct():" + ProductShape.isLargeFoldableProduct()
                    + ", ProductShape.isFullDisplay():" + ProductShape.isFullDisplay()
                    + ", ProductShape.isTabletProduct():" + ProductShape.isTabletProduct(context)
                    + ", LayoutHelper.isPort(context):" + LayoutHelper.isPort(context)
                    + ", ProductShape.isPcMode(context):" + ProductShape.isPcMode(context)
                    + ", isPCShortWindowMode(context):" + isPCShortWindowMode(context)
                    + ", isCompressionLayout(context):" + isCompressionLayout(context));
            // Full-display products are checked before tablets and take the large span in
            // multi-window and the middle span otherwise.
            if (ProductShape.isFullDisplay()) {
                mSingleSpanCount = multiWindow ? largeSpanCount : middleSpanCount;
            } else if (ProductShape.isTabletProduct(context)) {
                if (multiWindow) {
                    // In PC mode, a window narrower than 1.5 times its height gets the middle span
                    // and a wider one gets the small span.
                    if (ProductShape.isPcMode(context)) {
                        mSingleSpanCount = isPCShortWindowMode(context)
                            ? middleSpanCount : smallSpanCount;
                    } else {
                        // Outside PC mode, a window taller than 1.5 times its width counts as
                        // compressed and gets the large span.
                        mSingleSpanCount = isCompressionLayout(context)
                            ? largeSpanCount : middleSpanCount;
                    }
                } else {
                    // A tablet outside multi-window uses the middle span in portrait and the small
                    // span in landscape.
                    mSingleSpanCount = LayoutHelper.isPort(context)
                        ? middleSpanCount : smallSpanCount;
                }
            } else {
                // Other devices use the middle span only in landscape outside multi-window;
                // portrait or split screen gets the large span.
                mSingleSpanCount = !LayoutHelper.isPort(context) && !multiWindow
                    ? middleSpanCount : largeSpanCount;
            }

            // The double-width card is the middle card, so its ratio is derived from the span just
            // chosen, with DOUBLE as the multiple.
            mThreeToTwo = initRatioForMiddleCard(context, mSingleSpanCount, DOUBLE);
        }

        /**
         * Only Activity contexts are checked, and any other context counts as not compressed; for
         * example, 400 by 700 dp is compressed because 700 > 600.
         */
        private boolean isCompressionLayout(Context context) {
            return (context instanceof Activity) && isCompressionLayout(context.getResources().getConfiguration());
        }

        private boolean isCompressionLayout(Configuration config) {
            return (float) config.screenHeightDp > (float) config.screenWidthDp * PC_MODE_RATIO;
        }

        /**
         * Also limited to Activity contexts: 1000 by 800 dp is short because 1000 < 1200, while
         * 1300 by 800 dp is not.
         */
        private boolean isPCShortWindowMode(Context context) {
            return (context instanceof Activity) && isPCShortWindowMode(context.getResources().getConfiguration());
        }

        private boolean isPCShortWindowMode(Configuration config) {
            return (float) config.screenWidthDp < (float) config.screenHeightDp * PC_MODE_RATIO;
        }

        /**
         * 根据间距、宽度、中等卡片显示数，计算中等卡片宽高比
         *
         * @param context 上下文
         * @param singleSpanCount 单位列数
         * @param conversionRatio 卡片倍数
         * @return 宽高比
         */
        private float initRatioForMiddleCard(Context context, int singleSpanCount, int conversionRatio) {
            // The margin comes from the callback, so setSpecCallback must be called before build
            // or update for it to count.
            int cardItemMargin = mSpecCallback.getItemMargin();
            //需要显示的最多普通卡片数
            int num = (SPAN_COUNT / singleSpanCount / conversionRatio) - 1;
            int width = LayoutHelper.getWindowWidth(context);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.emui_dimens_card_start);
            GalleryLog.debug(TAG, "initRatioForMiddleCard : cardItemMargin = " + cardItemMargin
                + ", singleSpanCount = " + singleSpanCount + ", conversionRatio = " + conversionRatio
                + ", num = " + num + ", width = " + width + ", padding = " + padding);
            // With single span 9, num = 36/9/2 - 1 = 1; with width 1080, padding 48 and margin 24,
            // limit = 1080 - 96 - 24 = 960, card width = 960/2 = 480, middle height = (480 -
            // 24)/(2 × 0.75) = 304, and the ratio is 480/304 ≈ 1.58. Integer division means a span
            // of 18 gives num 0.
            int limit = width - 2 * padding - num * cardItemMargin;

            //除去间距后的普通卡片宽
            int commonCardWidth = limit / (num + 1);
            //使用余数计算中等卡片的高
            float residue = (conversionRatio - 1) * cardItemMargin;
            float middleCardHeight = (commonCardWidth - residue) / (conversionRatio * THREE_TO_FOUR);

            // A zero height would make the division unbounded, so the fixed 1.5 is returned
            // instead.
            if (!MathUtils.isAlmostEquals(middleCardHeight, 0.0f)) {
                return commonCardWidth / middleCardHeight;
            }
            GalleryLog.debug(TAG, "initRatioForMiddleCard : middleCardHeight is 0");
            return THREE_TO_TWO;
        }
    }

    /**
     * Pairs a LayoutRules with a Spec; the default rules give every position a single span, a 1:1
     * ratio and empty layout id 0.
     */
    static class ListAlbumSetNewConfig {
        private final Spec mSpec = new Spec();
        private LayoutRules mRules = new LayoutRules() {
            @Override
            public RatioStyle getRatio(int index) {
                return RatioStyle.ONE_ONE;
            }
            @Override
            public SpanStyle getSpanCount(int index) {
                return SpanStyle.SINGLE_SPAN;
            }
            @Override
            public int getEmptyLayoutId(int kind) {
                return 0;
            }
        };

        /**
         * Null keeps the current rules; returning this lets the call be chained with
         * setSpecCallback.
         */
        ListAlbumSetNewConfig setLayoutRules(LayoutRules rules) {
            if (rules == null) {
                return this;
            }
            mRules = rules;
            return this;
        }

        ListAlbumSetNewConfig setSpecCallback(SpecCallback specCallback) {
            mSpec.setSpecCallback(specCallback);
            return this;
        }

        /**
         * Two-step lookup: the rules name a style for the position, and Spec turns that style into
         * a number of columns out of 36.
         */
        int getSpanSize(int position) {
            final LayoutRules.SpanStyle mSpanStyle = mRules.getSpanCount(position);
            return mSpec.getSpanCount(mSpanStyle);
        }

        float getRatio(int position) {
            final LayoutRules.RatioStyle mRatioStyle = mRules.getRatio(position);
            return mSpec.getRatio(mRatioStyle);
        }

        int getEmptyLayoutId(int position) {
            return mRules.getEmptyLayoutId(position);
        }

        /**
         * Both build and update simply rerun Spec.update, so either one recomputes the spans and
         * the ratio for the current window.
         */
        void build(Context context) {
            mSpec.update(context);
        }

        void update(Context context) {
            mSpec.update(context);
        }

        /**
         * Returns the fixed 36 as the grid's total column count, not the single-card span.
         */
        int getSpanCount() {
            return Spec.SPAN_COUNT;
        }
    }

    /**
     * Gives, per position, which span and ratio style an item uses; only Spec turns these enum
     * values into numbers.
     */
    interface LayoutRules {
        enum SpanStyle {
            SINGLE_SPAN,
            DOUBLE_SPAN,
            WHOLE_SPAN,
            HALF_SPAN,
        }

        enum RatioStyle {
            ONE_ONE,
            THREE_FOUR,
            THREE_TWO,
        }

        SpanStyle getSpanCount(int index);

        RatioStyle getRatio(int index);

        /**
         * ListAlbumSetNewConfig.getEmptyLayoutId passes an adapter position here.
         */
        int getEmptyLayoutId(int kind);
    }
}
