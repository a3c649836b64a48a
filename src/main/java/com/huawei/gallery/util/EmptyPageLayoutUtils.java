/*
 * Sizes and positions an empty-page view made of an illustration and a text block.
 * preCalculateIllustrationLayoutParams turns the window size, navigation bar height and action bar
 * need into an IllustrationLayoutParams, and the three setters then read that object to rewrite
 * the LayoutParams, orientation, gravity and padding of the caller's LinearLayouts. Every step
 * branches on the same test, a phone-landscape-like shape outside multi-window mode, which gives a
 * horizontal image-beside-text layout; every other case gives a vertical image-above-text layout.
 * Call setEmptyPageLayoutOrientation before setIllustrationLayout, because the latter replaces the
 * root gravity with CENTER once the drawable loads.
 */
package com.huawei.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.TvVideoDetailManager;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

public abstract class EmptyPageLayoutUtils {
    private static final String TAG = LogTags.getAppTag(TvVideoDetailManager.class.getSimpleName());
    /**
     * Share of the smaller side of the illustration area used as the image edge in
     * generateIllustrationLayoutParams.
     */
    public static final float SCALE_80_PERCENT = 0.8f;
    /**
     * Share of the remaining window width given to the illustration area in the horizontal layout.
     */
    public static final float SCALE_40_PERCENT = 0.4f;
    /**
     * Action bar heights in dp, converted with UIUtils.dp2Px; portrait or multi-window uses 56,
     * landscape uses 48 plus a 24dp margin.
     */
    public static final int ACTION_BAR_HEIGHT_PORT = 56;
    public static final int ACTION_BAR_HEIGHT_LAND = 48;
    /**
     * Width in dp removed from the window width before the 40% share is taken.
     */
    public static final int MARGIN_FOR_EMPTY_LAYOUT_LAND = 96;
    public static final int HALF_SCREEN = 2;
    /**
     * Denominator of the split-mode width weight, so a weight of 6 gives 6/10 of the display
     * width.
     */
    private static final int TOTAL_WEIGHT = 10;

    /**
     * 预先计算空页面插画的布局参数
     * @param context 上下文对象
     * @param navigationBarHeight 手机底部“虚拟按键栏”高度
     * @param needActionBar 手机顶部标题栏
     * @return 非空图片简述占位布局对象
     */
    public static IllustrationLayoutParams preCalculateIllustrationLayoutParams(Context context, int navigationBarHeight,
                                                                                boolean needActionBar) {
        // Placeholder only; each branch below sets orientation again.
        int orientation = LinearLayout.HORIZONTAL;
        int width;
        int height;
        int top = 0;
        // left stays 0 on every path; only top is set, and only when an action bar is needed.
        int left = 0;

        // Split mode is checked only for Activity contexts; any other context counts as not split.
        boolean isSplitMode = false;
        if (context instanceof Activity) {
            // 标准窗口判断是否是分屏模式（异形分屏处理）
            isSplitMode = UIUtils.isSplitMode((Activity) context);
        }

        // In the horizontal case the area is 40% of (window width minus 96dp) wide and as tall as
        // the window minus the navigation bar, e.g. a 2400 × 1080 window at density 3 with a 126px
        // bar gives 0.4 × (2400 − 288) = 844px wide, 1080 − 126 = 954px high, top 0.
        if (ProductShape.checkIsPhoneLandOrTahitiLikePhoneLand(context)
                && !MultiWindowStatusHolder.isInMultiWindowMode()) {
            width = (int) (SCALE_40_PERCENT * (LayoutHelper.getDisplayWindowWidth(context)
                    - UIUtils.dp2Px(context, MARGIN_FOR_EMPTY_LAYOUT_LAND)));
            // 折叠屏非多窗口
            orientation = LinearLayout.HORIZONTAL;
            height = LayoutHelper.getWindowHeight(context) - navigationBarHeight;
        } else {
            // 标准窗口
            int displayWidth = LayoutHelper.getDisplayWindowWidth(context);
            // At density 3, landscape with an action bar gives 72 + 144 = 216px; portrait or
            // multi-window gives 56dp = 168px; no action bar leaves top at 0.
            if (needActionBar && !LayoutHelper.isPort() && !MultiWindowStatusHolder.isInMultiWindowMode()) {
                // 横屏显示时，顶部距离在标题栏高度上额外增加24dp
                top = context.getResources().getDimensionPixelSize(
                        R.dimen.margin_24dp) + UIUtils.dp2Px(context, ACTION_BAR_HEIGHT_LAND);
            } else if (needActionBar) {
                // 竖屏或多窗口显示
                top = UIUtils.dp2Px(context, ACTION_BAR_HEIGHT_PORT);
            }
            // Multiplying before dividing keeps integer precision, e.g. 1080 × 6 / 10 = 648.
            if (isSplitMode) {
                // 按分屏权重（总权重10）计算宽度
                width = displayWidth * context.getResources().getInteger(
                        34275329) / TOTAL_WEIGHT;
            } else {
                // 不在分屏模式
                width = displayWidth;
            }
            orientation = LinearLayout.VERTICAL;
            // The vertical layout reserves half the window height, so a 2340px window gives a
            // 1170px area.
            height = LayoutHelper.getWindowHeight(context) / 2;
        }

        return new IllustrationLayoutParams(orientation, width, height, left, top);
    }

    /**
     * Applies the precalculated orientation to the root and picks its gravity; a null params or
     * root leaves the view untouched. Horizontal phone-landscape layouts align to the top, and all
     * others center horizontally.
     */
    public static void setEmptyPageLayoutOrientation(Context context, IllustrationLayoutParams params,
                                                     LinearLayout rootLayout) {
        if (params == null || rootLayout == null) {
            return;
        }

        rootLayout.setOrientation(params.getOrientation());
        int gravity = Gravity.CENTER_HORIZONTAL; // 默认水平居中
        if (ProductShape.checkIsPhoneLandOrTahitiLikePhoneLand(context) && !MultiWindowStatusHolder
                .isInMultiWindowMode()) {
            // 折叠屏通用横屏布局
            gravity = Gravity.TOP;
        }
        rootLayout.setGravity(gravity);
    }

    /**
     * Loads the drawable, sizes it through generateIllustrationLayoutParams and applies the
     * result. The root and image must already carry LinearLayout.LayoutParams, or nothing happens.
     * Those objects are edited in place and set back so the views are laid out again. layoutParams
     * is not null-checked here and must be non-null whenever the drawable loads.
     */
    public static void setIllustrationLayout(Context context, IllustrationLayoutParams layoutParams, int drawableRes,
                                             LinearLayout rootLayout, ImageView illustrationImage) {
        if (context == null || rootLayout == null || illustrationImage == null) {
            return;
        }
        ViewGroup.LayoutParams rootLayoutIllu = rootLayout.getLayoutParams();
        ViewGroup.LayoutParams imageParams = illustrationImage.getLayoutParams();

        if (rootLayoutIllu instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams newRootLayoutParams = (LinearLayout.LayoutParams) rootLayoutIllu;
            if (imageParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams newImageParams = (LinearLayout.LayoutParams) imageParams;
                boolean isValid = false;

                {
                    // The trace section wraps only the drawable load, so its cost shows on its
                    // own.
                    TraceControllerUtils.beginSection("EmptyPageLayoutUtils.getDrawable");
                    Drawable drawable = ResourceUtils.getDrawable(context.getResources(), drawableRes);
                    TraceControllerUtils.endSection();
                    isValid = generateIllustrationLayoutParams(context, layoutParams, drawable, newRootLayoutParams,
                            newImageParams);
                    // Without a drawable the image, root params and gravity keep their previous
                    // values, and only a debug line is logged.
                    if (isValid) {
                        illustrationImage.setImageDrawable(drawable);
                        illustrationImage.setLayoutParams(newImageParams);
                        illustrationImage.setAdjustViewBounds(true);
                        rootLayout.setLayoutParams(newRootLayoutParams);
                        // 插画布局生效后居中显示
                        rootLayout.setGravity(Gravity.CENTER);
                    } else {
                        GalleryLog.debug(TAG, "drawable: " + drawable);
                    }
                }
            }
        }
    }

    /**
     * Returns false only when drawable is null, leaving both params unchanged; otherwise it
     * rewrites them and returns true.
     */
    private static boolean generateIllustrationLayoutParams(Context context, IllustrationLayoutParams params,
                                                            Drawable drawable, LinearLayout.LayoutParams rootParams,
                                                            LinearLayout.LayoutParams imageParams) {
        if (drawable == null) {
            return false;
        }

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // 取宽高中较小值的80%作为插画尺寸，保证等比例缩放
        int adjustSize = (int) (SCALE_80_PERCENT * (params.getWidth() < params.getHeight() ? params.getWidth()
                : params.getHeight()));
        // In the horizontal layout the root takes the full precalculated area with a 48dp start
        // margin; otherwise the root wraps the image using the same fixed side as the image.
        if (ProductShape.checkIsPhoneLandOrTahitiLikePhoneLand(context)
                && !MultiWindowStatusHolder.isInMultiWindowMode()) {
            // 折叠屏通用横屏布局
            rootParams.width = params.getWidth();
            rootParams.height = params.getHeight();
            rootParams.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.margin_48dp));
        } else {
            // 其他情况
            rootParams.width = (drawableWidth > drawableHeight) ? adjustSize : LinearLayout.LayoutParams.WRAP_CONTENT;
            rootParams.height = (drawableWidth > drawableHeight) ? LinearLayout.LayoutParams.WRAP_CONTENT : adjustSize;
            rootParams.setMarginStart(0);
        }
        // preCalculateIllustrationLayoutParams leaves the top margin at 0 in the horizontal case.
        rootParams.topMargin = params.getTopMargin();
        // Example: with adjustSize 675, a 400 × 300 drawable gets width 675 and a wrapped height,
        // while a 300 × 400 one gets height 675.
        imageParams.width = (drawableWidth > drawableHeight) ? adjustSize : LinearLayout.LayoutParams.WRAP_CONTENT;
        imageParams.height = (drawableWidth > drawableHeight) ? LinearLayout.LayoutParams.WRAP_CONTENT : adjustSize;

        return true;
    }

    /**
     * Positions the text block beside or below the illustration. It acts only when no argument is
     * null and the block's params are LinearLayout.LayoutParams.
     */
    public static void setTextLayout(Context context, IllustrationLayoutParams illustrationLayoutParams,
                                     LinearLayout subLayout, int paddingTop, int paddingEnd) {
        if (context == null || illustrationLayoutParams == null || subLayout == null) {
            return;
        }
        ViewGroup.LayoutParams subLayoutParams = subLayout.getLayoutParams();
        if (subLayoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams newLayoutParams = (LinearLayout.LayoutParams) subLayoutParams;
            // In the horizontal layout the text block takes the illustration area's height so both
            // line up, unless the font scale is above the limit, when it wraps its content.
            if (ProductShape.checkIsPhoneLandOrTahitiLikePhoneLand(context)
                    && !MultiWindowStatusHolder.isInMultiWindowMode()) {
                // 折叠屏通用横屏布局
                if (FontScaleUtils.isScaleExceedMaxLimit(context)) {
                    newLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    newLayoutParams.height = illustrationLayoutParams.getHeight();
                }

                newLayoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.margin_48dp));
                // paddingEnd sets both start and end padding, and top padding is dropped.
                subLayout.setPaddingRelative(paddingEnd, 0, paddingEnd, 0);
                subLayout.setGravity(Gravity.CENTER);
            } else {
                // With an oversized font scale the bottom margin clears the navigation bar;
                // otherwise any existing bottom margin is left as it is.
                if (FontScaleUtils.isScaleExceedMaxLimit(context)) {
                    newLayoutParams.bottomMargin = LayoutHelper.getNavigationBarHeight();
                }

                newLayoutParams.setMarginEnd(0);
                // In the vertical layout paddingTop spaces the text below the image; paddingEnd is
                // not used.
                subLayout.setPaddingRelative(0, paddingTop, 0, 0);
                subLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            }
            // Setting the params again makes the edits take effect.
            subLayout.setLayoutParams(newLayoutParams);
        }
    }
}// class end
