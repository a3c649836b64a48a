/*
 * Provides the TV version of the time axis labels, which keeps only one floating dynamic label
 * anchored at the top-right corner. initStickTimeLabels only allocates an empty list, so no sticky
 * labels are created, and showAnimate shows the dynamic label directly unless labels are disabled.
 * The content height used for scrolling is one screen dimension minus a fixed 128 dp top offset.
 */
package com.huawei.gallery.app.timebucket;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.tv.TvFeatureWrapper;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * TimeAxisLabels for TV
 *
 */
public class TvTimeAxisLabels extends TimeAxisLabels {

    private static final String TAG = LogTags.getAppTag("TvTimeAxisLabels");
    /**
     * Converted once, when the class loads, from 128 dp into pixels.
     */
    private static final int TV_TOP_OFFSET = GalleryUtils.dpToPixel(128);

    TvTimeAxisLabels(FragmentActivity activity, boolean isDisabled) {
        super(activity, isDisabled);
    }

    @Override
    public void showAnimate(Context context) {
        // On platforms where the time axis is disabled, this only logs and returns, so nothing is
        // shown.
        if (mIsDisabled) {
            GalleryLog.debug(TAG, "showAnimate. TimeAxis is not support in your lantform.");
            return;
        }
        GalleryLog.debug("showAnimate", "begin ");
        showDynamicTimeLabel(context);
    }

    @Override
    void initStickTimeLabels(Context context, Map<Integer, Integer> headerDetailParamsMap) {
        // The size only sets the list's capacity; the list stays empty, and the context is not
        // used.
        mTimeLabels = new ArrayList<>(headerDetailParamsMap.size());
    }

    @Override
    void initDynamicTimeLabel(Context context) {
        mDynamicTimeLabel = new TextView(context);

        FrameLayout.LayoutParams dynamicParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, UIUtils.dp2Px(context, 46));
        dynamicParams.gravity = Gravity.END | Gravity.TOP;
        dynamicParams.rightMargin =
                context.getResources().getDimensionPixelSize(R.dimen.timeline_dynamic_label_right_margin);
        mDynamicTimeLabel.setLayoutParams(dynamicParams);
        // 16 dp on each side horizontally and no vertical padding; the centre gravity below
        // centres the text within the 46 dp height.
        mDynamicTimeLabel.setPadding(UIUtils.dp2Px(context, 16), 0, UIUtils.dp2Px(context, 16), 0);
        // Starts fully transparent; it is made opaque right away only when the time axis is
        // already visible.
        mDynamicTimeLabel.setAlpha(0);
        mDynamicTimeLabel.setTextSize(context.getResources().getInteger(R.integer.dynamic_time_label_text_size));
        mDynamicTimeLabel.setSingleLine();
        mDynamicTimeLabel.setTypeface(Typeface.create(
                GalleryUtils.getContext().getResources().getString(R.string.emui_text_font_family_medium),
                Typeface.NORMAL));
        mDynamicTimeLabel.setGravity(Gravity.CENTER);
        mDynamicTimeLabel.setTextColor(Color.WHITE);
        // A background is set only if the TV feature wrapper supplies a drawable; otherwise the
        // TextView keeps its default.
        TvFeatureWrapper.getTvTimeBucketScrollBarDrawable(context)
                .ifPresent(drawable -> mDynamicTimeLabel.setBackground(drawable));
        if (mIsViewVisible) {
            mDynamicTimeLabel.setVisibility(View.VISIBLE);
            mDynamicTimeLabel.setAlpha(1);
        }
        // Added after it is fully configured, so it never appears with partial styling.
        mViewGroup.addView(mDynamicTimeLabel);
    }

    @Override
    int getRecyclerViewContentHeight() {
        // Uses screen height in portrait and screen width otherwise, minus the offset; for
        // example, 1920 px with a 256 px offset (128 dp at density 2) gives 1664.
        int recyclerViewContentHeight =
                (LayoutHelper.isPort() ? LayoutHelper.getScreenHeight() : LayoutHelper.getScreenWidth())
                        - TV_TOP_OFFSET;
        return recyclerViewContentHeight;
    }
}
