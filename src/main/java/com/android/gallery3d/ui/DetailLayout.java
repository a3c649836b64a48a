/*
 * Fills an information panel of labelled text views and icon views from a sparse array of detail
 * items that are looked up by integer keys. setDetails first re-applies size and margins for the
 * current configuration, then walks the static DETAIL_IDS table, which pairs each child view id
 * with the item keys that view reads. For each pair, setText tries the video labels, then the
 * photo and camera handlers, then the icon handler, and returns a flag that decides whether the
 * camera-info and video-info groups are shown. A delegate supplies the title, a title icon and the
 * bitmap for the histogram. The description passed to setDescription is read during ISO
 * formatting, so it has to be set before setDetails. A scroll listener sends one report per photo,
 * and onPhotoChanged re-arms it.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.gallery3d.R;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.util.CameraFoldStateUtils;
import com.huawei.gallery.util.FontScaleUtils;
import com.huawei.gallery.util.LayoutHelper;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailLayout extends LinearLayout {
    private static final MyPrinter LOG = new MyPrinter("DetailLayout");
    /**
     * A stored ISO whose digits equal this value makes checkSupportBigIso look for the real ISO in
     * the description. The same constant is also one of the size keys in DETAIL_IDS.
     */
    private static final int ISO_THRESHHOLD = 65535;
    private static final int ARRAY_INIT_CAPACITY = 10;
    /**
     * Placeholder shown in place of a missing camera or video value, so the labelled field stays
     * visible and reads, for example, "label: --".
     */
    private static final String DEFAULT_VALUE = "--";
    /**
     * Widths and margins below are in dp and are converted with dpToPixel each time they are used.
     */
    private static final int TAHITT_DETAIL_WIDTH = 328;
    private static final int PAD_DETAIL_WIDTH = 328;
    private static final int TV_DETAIL_WIDTH = 346;
    private static final int TV_DETAIL_END_MARGIN = 48;
    /**
     * Return codes of setText. Zero means the view found neither camera nor video data.
     */
    private static final int CAMERA_PARA_EXIST = 1;
    private static final int VIDEO_PARA_EXIST = 2;
    /**
     * Scroll offset in pixels that the scroll view must have reached on a move event before the
     * scroll report is sent.
     */
    private static final int SCROLL_Y_THRESH = 10;
    /**
     * Maps a child view id to the detail keys it reads. Where an array holds more than one key,
     * each handler gives the entries their own meaning: fallback order, or width then height.
     */
    private static final SparseArray<int[]> DETAIL_IDS = new SparseArray<>(ARRAY_INIT_CAPACITY);

    private static final ArrayList<int[]> DETAIL_CAMERA_PARAM_IDS =
            new ArrayList<>(ARRAY_INIT_CAPACITY);
    /**
     * Maps a camera icon drawable to the string used as its accessibility description.
     * getCameraModeIconName falls back to a generic photo string for any drawable not listed here.
     */
    private static final HashMap<Integer, Integer> DETAIL_CAMERA_PARAM_MAP =
            new HashMap<Integer, Integer>() {
                {
                    put(R.drawable.ic_btn_center_measure_new, R.string.center_meter);
                    put(R.drawable.ic_btn_point_measure_new, R.string.spot_meter);
                    put(R.drawable.ic_btn_square_measure_new, R.string.matrix_meter);
                    put(R.drawable.ic_btn_wb_auto_new, R.string.camera_whitebalance_entry_auto);
                    put(R.drawable.ic_btn_wb_sunny_detail, R.string.camera_whitebalance_entry_daylight);
                    put(R.drawable.ic_btn_wb_filament_detail, R.string.camera_whitebalance_entry_incandescent);
                    put(R.drawable.ic_btn_wb_fluorescent_new,
                            R.string.camera_whitebalance_entry_fluorescent);
                    put(R.drawable.ic_btn_wb_cloudy_new, R.string.camera_whitebalance_entry_cloudy);
                    put(R.drawable.ic_btn_flash_on_detail, R.string.accessibility_tips_falsh_mode_on);
                    put(R.drawable.ic_btn_flash_auto_detail, R.string.accessibility_tips_falsh_mode_auto);
                    put(R.drawable.ic_btn_flash_always_on_detail, R.string.accessibility_tips_falsh_mode_torch);
                    put(R.drawable.ic_btn_flash_off_detail, R.string.accessibility_tips_falsh_mode_off);
                }
            };

    /**
     * Screen width read once in the constructor. It is not refreshed later, so the phone width
     * branch in onConfigurationChanged always uses the width captured at construction.
     */
    private int mDefaultDetailWidth = 0;
    private int mFillSpace = 0;
    private int mLeftRightpadding = 0;
    private int mTopMargin = 0;
    /**
     * True until the first qualifying scroll after a photo change, so the scroll report fires at
     * most once per photo.
     */
    private boolean mIsPhotoChanged = true;
    private OnDetailLoadedDelegate mDelegate;
    /**
     * Text searched by checkSupportBigIso for an "ISO-" value. It stays null until setDescription
     * is called, and while it is null the stored ISO is shown unchanged.
     */
    private String mDescription;
    private ScrollView mScrollView;

    public DetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.bg_info);
        mFillSpace = getResources().getDimensionPixelOffset(R.dimen.emui_dimens_element_vertical_large);
        mDefaultDetailWidth = GalleryUtils.getWidthPixels();
        mLeftRightpadding = getResources().getDimensionPixelOffset(R.dimen.emui_dimens_card_start);
        // Top margin is the vertical spacing plus the action bar height. onConfigurationChanged
        // also reuses it in bottom margins.
        mTopMargin = mFillSpace + LayoutHelper.getActionBarHeight();
    }

    public void setDelegate(OnDetailLoadedDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Anchors the panel to the bottom end of a RelativeLayout root with a fixed width and end
     * margin. A null root is ignored.
     */
    public void addToParent(ViewGroup root) {
        if (root == null) {
            return;
        }
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                GalleryUtils.dpToPixel(TV_DETAIL_WIDTH), LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_END);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.setMarginEnd(GalleryUtils.dpToPixel(TV_DETAIL_END_MARGIN));
        // system dimension resource id for the bottom margin
        p.bottomMargin =
                UIUtils.getSystemDimen(getContext(), 33620173);
        root.addView(this, p);
    }

    /**
     * On home-vision devices the parameters set by addToParent are kept. On other devices only
     * RelativeLayout parameters are reworked: the panel is centred horizontally and its width and
     * margins are picked by device shape and orientation.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if(ProductShape.isHomeVision()) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        if (!(getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        ViewGroup.LayoutParams layoutParam = getLayoutParams();
        if (layoutParam instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layoutParam;
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (ProductShape.isTablet()) {
                p.width = GalleryUtils.dpToPixel(PAD_DETAIL_WIDTH);
            } else if (ProductShape.isFullDisplay()) {
                p.width = GalleryUtils.dpToPixel(TAHITT_DETAIL_WIDTH);
            } else {
                // Phone width is the screen width minus padding on both sides. For example, a
                // 1080-pixel screen with 48-pixel padding gives 984 pixels.
                p.width = mDefaultDetailWidth - mLeftRightpadding - mLeftRightpadding;
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                p.topMargin = mTopMargin;
                // In landscape only tablets add the navigation bar height to the bottom margin.
                // Other devices use just the vertical spacing.
                p.bottomMargin = ProductShape.isTablet()
                        ? mTopMargin + LayoutHelper.getNavigationBarHeight() : mFillSpace;
            } else {
                // In portrait, when the font scale is at its limit and the device is half-folded,
                // the spacing and action bar height are dropped from the top margin, leaving only
                // the status bar height.
                if (FontScaleUtils.isScaleHitLimit(getContext())
                        && CameraFoldStateUtils.isCameraHalfFolded(getContext())) {
                    p.topMargin = LayoutHelper.getStatusBarHeight();
                } else {
                    p.topMargin = mTopMargin + LayoutHelper.getStatusBarHeight();
                }
                p.bottomMargin = mTopMargin + LayoutHelper.getNavigationBarHeight();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    public void setDetails(SparseArray<DialogDetailsView.DetailItem> details) {
        setDetails(details, true);
    }

    /**
     * Each call re-applies layout for the current configuration, so the panel has the right size
     * even when the configuration changed while it was hidden. It then fills every view listed in
     * DETAIL_IDS.
     */
    public void setDetails(SparseArray<DialogDetailsView.DetailItem> details, boolean withHistogram) {
        if (DETAIL_IDS == null) {
            return;
        }
        onConfigurationChanged(getResources().getConfiguration());
        int n = DETAIL_IDS.size();
        int cameraParamResult = 0;
        int videoParamResult = 0;
        // The two flags only ever go from 0 to 1 inside the loop. One camera field with data is
        // enough to show the whole camera-info group, and one video field with content is enough
        // for the video-info group.
        for (int i = 0; i < n; ++i) {
            int key = DETAIL_IDS.keyAt(i);
            int result = setText(key, DETAIL_IDS.get(key), details);
            if (result == CAMERA_PARA_EXIST) {
                cameraParamResult = 1;
            } else if (result == VIDEO_PARA_EXIST) {
                videoParamResult = 1;
            } else {
                // No other values
                GalleryLog.doNothing();
            }
        }
        // The inflated layout must contain these ids and details_scroll. If any of them is
        // missing, findViewById returns null and the call on it throws a NullPointerException.
        findViewById(R.id.detail_camerainfo)
                .setVisibility(cameraParamResult != 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.detail_video_info)
                .setVisibility(videoParamResult != 0 ? View.VISIBLE : View.GONE);

        mScrollView = findViewById(R.id.details_scroll);
        // The listener always returns false, so the ScrollView still handles every touch itself.
        // The listener only watches for the first move after a photo change at or beyond the
        // threshold.
        mScrollView.setOnTouchListener((v, ev) -> {
            if (v != null && ev != null) {
                boolean firstMove = mIsPhotoChanged && ev.getAction() == MotionEvent.ACTION_MOVE;
                if (firstMove && v.getScrollY() >= SCROLL_Y_THRESH) {
                    ReportToBigDataUtils.report(63);
                    mIsPhotoChanged = false;
                }
            }
            return false;
        });
        mScrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // When withHistogram is false the histogram view keeps whatever bitmap it last had.
        if (withHistogram) {
            drawHistogram();
        }
    }

    /**
     * The time is shown only on home-vision devices and only from the first key. On other devices
     * the view is hidden whatever the data holds.
     */
    private void setTime(TextView contentView, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        if (ProductShape.isHomeVision() && details.get(keys[0]) != null) {
            contentView.setText(details.get(keys[0]).mContent);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Re-arms the one-time scroll report for the next photo.
     */
    public void onPhotoChanged() {
        mIsPhotoChanged = true;
    }

    /**
     * Swaps argument order for right-to-left layouts. For a label "L" and a value "100", this
     * gives "L: 100" left to right and "100 :L" right to left.
     */
    private String getRtlFormat() {
        return !GalleryUtils.isLayoutRTL() ? "%1$s: %2$s" : "%2$s :%1$s";
    }

    /**
     * Only sets right gravity in RTL layouts. In left-to-right layouts the gravity is left as it
     * was.
     */
    private void changeRtlTextView(TextView textView) {
        if (GalleryUtils.isLayoutRTL()) {
            textView.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Uses the item's content when present, otherwise the delegate's title, and null when there is
     * no delegate. A negative custom drawable id means no end icon is added.
     */
    private void setDetailTitle(TextView textView, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        textView.setText(details.get(keys[0], null) != null
                ? details.get(keys[0]).mContent : (mDelegate != null ? mDelegate.getTitle() : null));

        if (mDelegate != null && mDelegate.getCustomDrawableId() >= 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, mDelegate.getCustomDrawableId(),
                    0);
        }
    }

    /**
     * Needs both the width item and the height item. For example, contents "4000" and "3000" give
     * "4000x3000". If either item is missing, the view is hidden.
     */
    private void setDetailResolution(TextView textView, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        if (details.get(keys[0], null) != null && details.get(keys[1], null) != null) {
            textView.setText(String.format(Locale.ROOT, "%sx%s",
                    details.get(keys[0]).mContent, details.get(keys[1]).mContent));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Also serves the model and photo-mode views, which is why it takes the view key. The model is
     * hidden when the system property reports that model info may be deleted. The photo mode is
     * hidden when its content is empty. Otherwise it shows "title content".
     */
    private void setDetailDuration(TextView textView, int key, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        if (details.get(keys[0], null) != null) {
            boolean noNeedModelInfo =
                    key == R.id.detail_model && SystemPropertiesManager.getInstance()
                            .isSupportDeleteModelInfo();
            boolean noNeedModeInfo = key == R.id.detail_photo_mode && TextUtils
                    .isEmpty(details.get(keys[0]).mContent);
            if (noNeedModelInfo || noNeedModeInfo) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(String.format(Locale.ROOT, "%s %s",
                        details.get(keys[0]).mTitle, details.get(keys[0]).mContent));
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setDetailPath(TextView textView, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        if (details.get(keys[0], null) != null) {
            String content = details.get(keys[0]).mContent;
            textView.setText(String.format(Locale.ROOT, "%s %s", details.get(keys[0]).mTitle, content));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the content of the first key in array order that has an item. With keys {5, 65535,
     * 300}, key 5 wins whenever it exists. If none of them exists, the view is hidden.
     */
    private void setDetailSize(TextView textView, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        int keyLenth = keys.length;
        String content = null;
        for (int i = 0; i < keyLenth; i++) {
            int key = keys[i];
            if (details.get(key, null) != null) {
                content = details.get(key).mContent;
                break;
            }
        }
        if (content != null) {
            textView.setText(content);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Always writes a labelled value, using the placeholder when there is no item. It returns true
     * only when the item exists, and only that turns on the camera-info group.
     */
    private boolean setDetailCameraIsoContent(Context context, TextView textView, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        String isoValue;
        String stringResult;
        if (details.get(keys[0], null) != null) {
            isoValue = checkSupportBigIso(details.get(keys[0]).mContent, mDescription);
            stringResult = String.format(Locale.ROOT, getRtlFormat(),
                    context.getString(R.string.iso_short), isoValue);
            changeRtlTextView(textView);
            textView.setText(stringResult);
            return true;
        } else {
            isoValue = DEFAULT_VALUE;
            stringResult = String.format(Locale.ROOT, getRtlFormat(),
                    context.getString(R.string.iso_short), isoValue);
            changeRtlTextView(textView);
            textView.setText(stringResult);
        }
        return false;
    }

    /**
     * Prefers the first aperture key and falls back to the second. Only the placeholder case
     * returns false.
     */
    private boolean setDetailCameraContentF(Context context, TextView textView, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        if (details.get(keys[0], null) != null) {
            textView.setText(String.format(Locale.ROOT, getRtlFormat(),
                    context.getString(R.string.aperture_short), details.get(keys[0]).mContent));
            changeRtlTextView(textView);
            return true;
        } else if (details.get(keys[1], null) != null) {
            String format = String.format(Locale.ROOT, getRtlFormat(),
                    context.getString(R.string.aperture_short), details.get(keys[1]).mContent);
            changeRtlTextView(textView);
            textView.setText(format);
            return true;
        } else {
            textView.setText(String.format(Locale.ROOT, getRtlFormat(),
                    context.getString(R.string.aperture_short), DEFAULT_VALUE));
        }
        return false;
    }

    /**
     * Exposure time follows the same pattern: labelled value when present, labelled placeholder
     * otherwise, and true only for real data.
     */
    private boolean setDetailCameraContentS(Context context, TextView textView, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        if (details.get(keys[0], null) != null) {
            textView.setText(String.format(Locale.ROOT, getRtlFormat(),
                    context.getString(R.string.exposure_time_short), details.get(keys[0]).mContent));
            changeRtlTextView(textView);
            return true;
        } else {
            textView.setText(String.format(Locale.ROOT, getRtlFormat(),
                    context.getString(R.string.exposure_time_short), DEFAULT_VALUE));
            changeRtlTextView(textView);
        }
        return false;
    }

    /**
     * Exposure bias uses the same label-and-placeholder pattern as exposure time.
     */
    private boolean setDetailCameraContentEv(Context context, TextView textView, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        if (details.get(keys[0], null) != null) {
            textView.setText(String.format(Locale.ROOT, getRtlFormat(),
                    context.getString(R.string.exposure_bias_time), details.get(keys[0]).mContent));
            changeRtlTextView(textView);
            return true;
        } else {
            textView.setText(String.format(Locale.ROOT, getRtlFormat(),
                    context.getString(R.string.exposure_bias_time), DEFAULT_VALUE));
            changeRtlTextView(textView);
        }
        return false;
    }

    /**
     * Shows the raw content with no label. The placeholder alone is written when the item is
     * missing.
     */
    private boolean setDetailCameraContentAf(TextView textView, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        if (details.get(keys[0], null) != null) {
            textView.setText(details.get(keys[0]).mContent);
            changeRtlTextView(textView);
            return true;
        } else {
            textView.setText(DEFAULT_VALUE);
            changeRtlTextView(textView);
        }
        return false;
    }

    /**
     * Tries the keys in array order and shows the first one present after the focal-length label.
     * If none is present, it hides the view and returns false.
     */
    private boolean setDetailCameraContentFocus(TextView textView, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        for (int key : keys) {
            if (details.get(key, null) != null) {
                String stringResult = String.format(Locale.ROOT, "%s: %s",
                        getContext().getString(R.string.focal_length), details.get(key).mContent);
                textView.setText(stringResult);
                return true;
            }
        }
        textView.setVisibility(View.GONE);
        return false;
    }

    /**
     * Runs first for every text view. Only the four video keys have a label id. For them it writes
     * a labelled value or placeholder, and it returns true only for non-empty content. For any
     * other key it writes the first item's content or an empty string, which setPhotoContent then
     * overwrites for the keys it handles.
     */
    private boolean setVideoContent(TextView textView, int key, int[] keys,
                                    SparseArray<DialogDetailsView.DetailItem> details) {
        int titleId = getVideoResourceId(key);
        DialogDetailsView.DetailItem detailItem = details.get(keys[0], null);
        boolean hasParams = false;
        if (titleId != 0) {
            Context context = getContext();
            String stringResult;
            if (detailItem != null && !TextUtils.isEmpty(detailItem.mContent)) {
                stringResult = String.format(Locale.ROOT, getRtlFormat(),
                        context.getString(titleId), detailItem.mContent);
                hasParams = true;
            } else {
                stringResult = String.format(Locale.ROOT, getRtlFormat(),
                        context.getString(titleId), DEFAULT_VALUE);
            }
            changeRtlTextView(textView);
            textView.setText(stringResult);
        } else {
            textView.setText(detailItem != null ? detailItem.mContent : "");
        }
        return hasParams;
    }

    /**
     * Dispatches on the view id. The video ids return false here so the text written by
     * setVideoContent is left in place. Ids with no case get the first item's content or an empty
     * string.
     */
    private boolean setPhotoContent(TextView textView, int key, int[] keys,
                                    SparseArray<DialogDetailsView.DetailItem> details) {
        Context context = getContext();
        switch (key) {
            case R.id.content_iso:
                return setDetailCameraIsoContent(context, textView, keys, details);
            case R.id.content_f:
                return setDetailCameraContentF(context, textView, keys, details);
            case R.id.content_s:
                return setDetailCameraContentS(context, textView, keys, details);
            case R.id.content_ev:
                return setDetailCameraContentEv(context, textView, keys, details);
            case R.id.content_af:
                return setDetailCameraContentAf(textView, keys, details);
            case R.id.content_mode:
                return false;
            case R.id.content_lens:
                return false;
            case R.id.content_filter:
                return false;
            case R.id.content_beauty:
                return false;
            case R.id.content_focus:
                return setDetailCameraContentFocus(textView, keys, details);
            // Model and photo mode share the duration handler, which tells them apart by key.
            case R.id.detail_model:
                // fall-through
            case R.id.detail_photo_mode:
                setDetailDuration(textView, key, keys, details);
                return false;
            case R.id.detail_size:
                setDetailSize(textView, keys, details);
                return false;
            case R.id.detail_path:
                setDetailPath(textView, keys, details);
                return false;
            case R.id.detail_duration:
                setDetailDuration(textView, key, keys, details);
                return false;
            case R.id.detail_resolution:
                setDetailResolution(textView, keys, details);
                return false;
            case R.id.detail_title:
                setDetailTitle(textView, keys, details);
                return false;
            case R.id.detail_time :
                setTime(textView, keys, details);
                return false;
            // Location is hidden no matter what data is present.
            case R.id.detail_location:
                textView.setVisibility(View.GONE);
                return false;
            default:
                textView.setText(details.get(keys[0], null) != null ? details.get(keys[0]).mContent
                        : "");
                return false;
        }
    }

    /**
     * Makes the icon visible first, then sets it INVISIBLE rather than GONE when its item is
     * missing, so the row keeps its spacing. It returns true only when an icon item was found.
     */
    private boolean setImageViewText(ImageView imageView, int key, int[] keys,
            SparseArray<DialogDetailsView.DetailItem> details) {
        imageView.setVisibility(View.VISIBLE);
        int resId = 0;
        switch (key) {
            case R.id.image_light:
                DialogDetailsView.DetailItem detailItem = details.get(keys[0], null);
                if (detailItem != null) {
                    // For the light icon with first key 107, the auto icon is used when the first
                    // item carries it. Otherwise the second key's drawable is used. When neither
                    // applies, resId stays 0 and the description falls back to the generic photo
                    // string.
                    if (keys[0] == 107) {
                        if (details.get(keys[0]).mDrawId == R.drawable.ic_btn_wb_auto_new) {
                            resId = R.drawable.ic_btn_wb_auto_new;
                        } else if (details.get(keys[1], null) != null) {
                            resId = details.get(keys[1]).mDrawId;
                        } else {
                            LOG.d("image_light illegal state");
                        }
                    }
                    imageView.setImageResource(resId);
                    imageView.setContentDescription(
                            getResources().getString(R.string.accessibility_white_balance) + ", "
                            + getResources().getString(getCameraModeIconName(resId)));
                    return true;
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    return false;
                }
            case R.id.image_flash:
                // fall-through
            case R.id.image_meter:
                DialogDetailsView.DetailItem item = details.get(keys[0], null);
                if (item != null) {
                    imageView.setImageResource(item.mDrawId);
                    imageView.setContentDescription(
                            getResources().getString(getCameraModeIconName(item.mDrawId)));
                    return true;
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    return false;
                }
            // Other ids leave resId at 0, so this returns false.
            default:
                return resId != 0;
        }
    }

    private static int getCameraModeIconName(int resId) {
        if (DETAIL_CAMERA_PARAM_MAP.containsKey(resId)) {
            return DETAIL_CAMERA_PARAM_MAP.get(resId);
        }
        return R.string.widget_type_photo;
    }

    /**
     * Resets each text view to VISIBLE because an earlier photo may have hidden it. A video field
     * with content returns at once, so the photo handlers do not run for it. Views that are
     * neither text nor image views return 0.
     */
    private int setText(int key, int[] keys, SparseArray<DialogDetailsView.DetailItem> detailItems) {
        int result = 0;
        View view = findViewById(key);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setVisibility(View.VISIBLE);
            boolean hasVideoParams = setVideoContent(textView, key, keys, detailItems);
            if (hasVideoParams) {
                return VIDEO_PARA_EXIST;
            }
            boolean hasPhotoParams = setPhotoContent(textView, key, keys, detailItems);
            if (hasPhotoParams) {
                result = CAMERA_PARA_EXIST;
            }
        }
        if (view instanceof ImageView) {
            boolean hasParams = setImageViewText((ImageView) view, key, keys, detailItems);
            return hasParams ? CAMERA_PARA_EXIST : 0;
        }
        return result;
    }

    /**
     * When the digits of the stored ISO equal the threshold, looks for "ISO-" followed by digits
     * in the description and returns that number with grouping if it is at least the threshold.
     * For example, "...ISO-102400..." gives "102,400" in an English locale. In every other case
     * the stored text is returned.
     */
    private String checkSupportBigIso(String oldIso, String description) {
        if (description == null) {
            return oldIso;
        }
        try {
            // If the stored ISO has no digits, parseInt("") throws NumberFormatException. That is
            // an IllegalArgumentException, so it is caught and the original text is returned.
            if (Integer.parseInt(oldIso.replaceAll("[^0-9]", "")) == ISO_THRESHHOLD) {
                // The leading [\s\S]* is greedy, so when the description holds several "ISO-"
                // parts the last one is used. \d* can match nothing, and the resulting parse
                // failure is caught below.
                Pattern pattern = Pattern.compile("[\\s\\S]*ISO-(\\d*)[\\s\\S]*");
                Matcher matcher = pattern.matcher(description);
                if (matcher.matches()) {
                    int iso = Integer.parseInt(matcher.group(1));
                    if (iso >= ISO_THRESHHOLD) {
                        DecimalFormat decimalFormat = new DecimalFormat("#,###");
                        return decimalFormat.format(iso);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            LOG.d("illegal argument state");
        } catch (Exception e) {
            LOG.d("checkSupportBigIso exception: ");
        }

        return oldIso;
    }

    /**
     * Hands the delegate's current bitmap to the histogram view. Without a delegate, or when the
     * view is not a HistogramView, nothing changes.
     */
    private void drawHistogram() {
        View v = findViewById(R.id.image_hist);
        if (v instanceof HistogramView) {
            HistogramView h = (HistogramView) v;
            if (mDelegate != null) {
                h.setBitmap(mDelegate.getCurrentBitmap());
            }
        }
    }

    /**
     * Clears the histogram's bitmap so it no longer shows the previous image.
     */
    public void cleanHistogram() {
        View v = findViewById(R.id.image_hist);
        if (v instanceof HistogramView) {
            ((HistogramView) v).setBitmap(null);
        }
    }

    /**
     * Must be called before setDetails for the ISO lookup to use this text.
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Supplies data the detail items lack: the fallback title, the bitmap for the histogram and an
     * optional title icon, where a negative id means none.
     */
    public interface OnDetailLoadedDelegate {
        public String getTitle();

        public Bitmap getCurrentBitmap();

        public int getCustomDrawableId();
    }

    /**
     * Returns the label string for the four video fields and 0 for every other id. setVideoContent
     * treats 0 as "not a video field".
     */
    private int getVideoResourceId(int key) {
        switch (key) {
            case R.id.content_mode: // 视频模式
                return R.string.video_detail_camera_mode;
            case R.id.content_lens: // 镜头
                return R.string.video_detail_lens;
            case R.id.content_filter: // 滤镜
                return R.string.video_detail_filters;
            case R.id.content_beauty: // 视频美颜
                return R.string.video_detail_custom_beauty;
            default:
                break;
        }
        return 0;
    }

    static {
        // Array order matters to the handlers. For example, resolution reads {6, 7} as width then
        // height, and focus tries 106 before 105.
        DETAIL_IDS.put(R.id.detail_title, new int[] {1});
        DETAIL_IDS.put(R.id.detail_model, new int[] {2});
        DETAIL_IDS.put(R.id.detail_resolution, new int[] {6, 7});
        DETAIL_IDS.put(R.id.detail_size, new int[] {5, ISO_THRESHHOLD, 300});
        DETAIL_IDS.put(R.id.detail_time, new int[] {115, 3});
        DETAIL_IDS.put(R.id.detail_location, new int[] {4});
        DETAIL_IDS.put(R.id.detail_photo_mode, new int[] {100});
        DETAIL_IDS.put(R.id.detail_path, new int[] {200});
        DETAIL_IDS.put(R.id.detail_duration, new int[] {8});
        DETAIL_IDS.put(R.id.content_iso, new int[] {102});
        DETAIL_IDS.put(R.id.content_s, new int[] {101});
        DETAIL_IDS.put(R.id.content_af, new int[] {112});
        DETAIL_IDS.put(R.id.image_light, new int[] {107, 111});
        DETAIL_IDS.put(R.id.content_ev, new int[] {109});
        DETAIL_IDS.put(R.id.content_f, new int[] {103, 104});
        DETAIL_IDS.put(R.id.image_flash, new int[] {108});
        DETAIL_IDS.put(R.id.image_meter, new int[] {110});
        DETAIL_IDS.put(R.id.content_focus, new int[] {106, 105});
        // video details
        DETAIL_IDS.put(R.id.content_mode, new int[] {155});
        DETAIL_IDS.put(R.id.content_lens, new int[] {156});
        DETAIL_IDS.put(R.id.content_filter, new int[] {157});
        DETAIL_IDS.put(R.id.content_beauty, new int[] {158});

        DETAIL_CAMERA_PARAM_IDS.add(new int[] {102}); // iso
        DETAIL_CAMERA_PARAM_IDS.add(new int[] {101}); // exposure time
        DETAIL_CAMERA_PARAM_IDS.add(new int[] {112}); // af
        DETAIL_CAMERA_PARAM_IDS.add(new int[] {107, 111}); // light
        DETAIL_CAMERA_PARAM_IDS.add(new int[] {109}); // exposure bias
        DETAIL_CAMERA_PARAM_IDS.add(new int[] {103, 104}); // aperture
        DETAIL_CAMERA_PARAM_IDS.add(new int[] {108}); // flash
        DETAIL_CAMERA_PARAM_IDS.add(new int[] {110}); // meter
        DETAIL_CAMERA_PARAM_IDS.add(new int[] {106, 105}); // focus
    }

}
