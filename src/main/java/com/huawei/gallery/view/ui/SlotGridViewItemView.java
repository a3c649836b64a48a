/*
 * Draws a square gallery grid cell: its child views are painted first, then dispatchDraw adds icon
 * rows along the top and bottom edges, an upload-status icon or cloud/HDC label in the bottom
 * corner, and an optional "new" tag at the top left. Callers push state through setDrawData,
 * setCloudIdentify and setUploadSyncStatus. None of these invalidate, so a redraw must be
 * requested separately for a change to show. Every icon's horizontal position goes through
 * transXDelta, which mirrors positions for right-to-left layouts. The tag string and its
 * background drawable are static and shared by all instances.
 */
package com.huawei.gallery.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.gallery3d.data.UploadSyncStatus;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.facebook.drawee.view.AspectRatioMeasure;
import com.huawei.gallery.photoshare.utils.CloudDisableManager;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.List;

public class SlotGridViewItemView extends RelativeLayout {
    /**
     * Fractions of the cell width or of the 88.5 dp reference slot width; for example
     * ICON_SIZE_RATE times 88.5 dp gives icons of about 18 dp.
     */
    protected static final float BOTTOM_GAP_BETWEEN_ICON_RATE = 0.02259887f;
    protected static final float TOP_GAP_BETWEEN_ICON_RATE = 0.02259887f;
    private static final float TAG_BG_WIDTH_RATE = 0.259887f;
    private static final float TAG_BG_HEIGHT_RATE = 0.15819208f;
    private static final float TAG_BG_OFFSET_TOP_RATE = 0.07909604f;
    private static final float TAG_OFFSET_LEFT_RATE = 0.056497175f;
    private static final float TAG_STRING_SIZE_RATE = 0.10169491f;
    protected static final float ICON_SIZE_RATE = 0.20338982f;
    protected static final float SLOT_WIDTH = 88.5f;
    /**
     * Margins and icon size in dp; the HOME_VISION value and ICON_SIZE replace the rate-based
     * margin, gap and size when ProductShape.isHomeVision() is true.
     */
    private static final int GEMERAL_ICONS_MARGIN = 4;
    private static final int HOME_VISION_ICONS_MARGIN = 8;
    private static final int ICON_SIZE = 16;
    private static final String TAG = LogTags.getAppTag(SlotGridViewItemView.class.getSimpleName());

    /**
     * When true, dispatchDraw draws the children only and skips every icon and the tag.
     */
    private boolean mIsCloudPlaceHolder;
    private List<Drawable> mTopIcons = null;
    private List<Drawable> mBottomIcons = null;
    private UploadSyncStatus mUploadSyncStatus = UploadSyncStatus.NONE;
    /**
     * 1 selects the cloud label and any other positive value the HDC label; zero or less draws no
     * label.
     */
    private int mRemoteIdentified = 0;
    private boolean mIsNew = false;
    private TextPaint mTextPaint = null;
    private int mTagHeight = 0;
    private final AspectRatioMeasure.Spec mMeasureSpec = new AspectRatioMeasure.Spec();
    /**
     * Captured once when the view is created; it is used both to mirror icon positions and to set
     * each drawable's layout direction.
     */
    protected boolean mIsLayoutRtl = GalleryUtils.isLayoutRTL();
    /**
     * Filled lazily by the first instance's initialize and then reused by every cell; an empty
     * sTag means it is not loaded yet.
     */
    private static String sTag = "";
    private static Drawable sTagBackground = null;

    public SlotGridViewItemView(Context context) {
        super(context);
        initialize();
    }

    public SlotGridViewItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SlotGridViewItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Copies the incoming specs into the reusable Spec and lets AspectRatioMeasure rewrite
        // them for a 1.0 width-to-height ratio, given the layout params and total padding. The
        // children are then measured with the adjusted specs.
        mMeasureSpec.width = widthMeasureSpec;
        mMeasureSpec.height = heightMeasureSpec;
        AspectRatioMeasure.updateMeasureSpec(mMeasureSpec, 1.0f, getLayoutParams(),
                getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());

        super.onMeasure(mMeasureSpec.width, mMeasureSpec.height);
    }

    /**
     * Stores the list references, not copies, so later changes to the lists show on the next draw.
     * By the order of assignment, startModeIcons ends up drawn along the bottom edge and
     * endModeIcons along the top edge.
     */
    public void setDrawData(List<Drawable> startModeIcons, List<Drawable> endModeIcons,
                            UploadSyncStatus uploadStatus, boolean isNew, boolean isCloudPlaceHolder) {
        mBottomIcons = startModeIcons;
        mTopIcons = endModeIcons;
        mUploadSyncStatus = uploadStatus;
        mIsNew = isNew;
        mIsCloudPlaceHolder = isCloudPlaceHolder;
    }

    public void setCloudIdentify(int identify) {
        mRemoteIdentified = identify;
    }

    /**
     * Update uploadSyncStatus.
     *
     * @param uploadSyncStatus UploadSyncStatus.
     */
    public void setUploadSyncStatus(UploadSyncStatus uploadSyncStatus) {
        mUploadSyncStatus = uploadSyncStatus;
    }

    private void initialize() {
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        // Only the first instance loads these; later instances reuse the static string and
        // drawable.
        if ("".equals(sTag)) {
            sTag = getResources().getString(R.string.hint_tag_new);
        }
        if (sTagBackground == null) {
            sTagBackground = getResources().getDrawable(R.drawable.ic_pic_new);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int contentWidth = getWidth();
        int contentHeight = getHeight();
        // Placeholders keep whatever the children drew but get no overlay.
        if (mIsCloudPlaceHolder) {
            return;
        }
        drawIcons(canvas, mTopIcons, mBottomIcons, contentWidth, contentHeight);
        if (mIsNew) {
            drawTag(canvas, contentWidth, contentHeight);
        }
    }

    /**
     * Lays the given ImageViews out along the top edge and adds them to the view overlay, so they
     * sit above the children without being children. It reads getWidth(), so it must run after
     * this view has been laid out for the positions to fall inside the cell.
     */
    public void setTopOverlayIcon(List<ImageView> topOverlayIcons) {
        int itemWidth = getWidth();
        int topMargin = UIUtils.dp2Px(getContext(), GEMERAL_ICONS_MARGIN);
        int gap = (int) (itemWidth * TOP_GAP_BETWEEN_ICON_RATE);
        int iconSize = (int) (UIUtils.dp2Px(getContext(), SLOT_WIDTH) * ICON_SIZE_RATE);
        if (ProductShape.isHomeVision()) {
            topMargin = UIUtils.dp2Px(getContext(), HOME_VISION_ICONS_MARGIN);
            gap = UIUtils.dp2Px(getContext(), HOME_VISION_ICONS_MARGIN);
            iconSize = UIUtils.dp2Px(getContext(), ICON_SIZE);
        }
        if (!ListUtil.isEmpty(topOverlayIcons)) {
            int endMargin = topMargin;
            for (ImageView icon : topOverlayIcons) {
                // Each icon steps one icon size plus gap further from the end edge. For example,
                // margin 12, iconSize 53 and gap 5 in a 265 px left-to-right cell give lefts of
                // 200 and 142.
                int left = transXDelta(endMargin, itemWidth, iconSize, false);
                icon.measure(iconSize, iconSize);
                icon.layout(left, topMargin, left + iconSize, topMargin + iconSize);
                getOverlay().add(icon);
                endMargin += iconSize + gap;
            }
        }
    }

    /**
     * The first list is drawn along the top edge from the end side, and the second along the
     * bottom edge from the start side. The status icon and the identify label go in the bottom end
     * corner.
     */
    private void drawIcons(Canvas canvas, List<Drawable> startModeIcons,
                           List<Drawable> endModeIcons, int width, int height) {
        int sttMargin = UIUtils.dp2Px(getContext(), GEMERAL_ICONS_MARGIN);
        // The gap scales with the cell width, e.g. 265 px × 0.0226 truncates to 5 px; HomeVision
        // devices use fixed 8 dp values instead.
        int gap = (int) (width * TOP_GAP_BETWEEN_ICON_RATE);
        int iconSize = (int) (UIUtils.dp2Px(getContext(), SLOT_WIDTH) * ICON_SIZE_RATE);
        if (ProductShape.isHomeVision()) {
            sttMargin = UIUtils.dp2Px(getContext(), HOME_VISION_ICONS_MARGIN);
            gap = UIUtils.dp2Px(getContext(), HOME_VISION_ICONS_MARGIN);
            iconSize = UIUtils.dp2Px(getContext(), ICON_SIZE);
        }
        if (startModeIcons != null) {
            int startMarginTmep = sttMargin;
            for (Drawable icon : startModeIcons) {
                // With isEnd false, this row is measured from the right edge in left-to-right
                // layouts and from the left edge in right-to-left ones.
                int left = transXDelta(startMarginTmep, width, iconSize, false);
                drawRtlStartModeIcon(canvas, icon, left, sttMargin);
                startMarginTmep += iconSize + gap;
            }
        }
        if (ProductShape.isHomeVision()) {
            gap = UIUtils.dp2Px(getContext(), HOME_VISION_ICONS_MARGIN);
        }
        // Top y of the bottom row, leaving the same margin above the bottom edge as the top row
        // leaves below the top edge.
        int bottomTop = height - iconSize - sttMargin;

        int rId = getIconId();
        if (rId > 0) {
            Drawable icon = getResources().getDrawable(rId);
            drawRtlEndModeBottomIcon(canvas, icon, sttMargin, sttMargin, width, height);
        }

        if (!mUploadSyncStatus.isWaitToUpload() && mRemoteIdentified > 0) {
            int resId = (mRemoteIdentified == 1) ? R.drawable.cloud_file_identify_label
                    : R.drawable.hdc_file_identify_label;
            Drawable icon = getResources().getDrawable(resId);
            drawRtlEndModeBottomIcon(canvas, icon, sttMargin, sttMargin, width, height);
        }

        if (endModeIcons != null) {
            int sMargin = sttMargin;
            for (Drawable icon : endModeIcons) {
                // isEnd true places this row from the start edge, the opposite side from the top
                // row.
                int left = transXDelta(sMargin, width, iconSize, true);
                drawRtlStartModeIcon(canvas, icon, left, bottomTop);
                sMargin += iconSize + gap;
            }
        }
    }

    /**
     * Maps the upload status to a status icon and returns -1 when none applies. The cloud icon is
     * also withheld while cloud is disabled. The caller treats any non-positive id as no icon.
     */
    private int getIconId() {
        int rId;
        if (mUploadSyncStatus == UploadSyncStatus.WAIT_TO_UPLOAD) {
            rId = R.drawable.ic_gallery_sync_upload;
        } else if (mUploadSyncStatus == UploadSyncStatus.ONLY_WAIT_TO_UPLOAD_TO_CLOUD &&
                !CloudDisableManager.getInstance().isCloudDisabled()) {
            rId = R.drawable.ic_gallery_sync_cloud;
        } else if (mUploadSyncStatus == UploadSyncStatus.ONLY_WAIT_TO_UPLOAD_TO_HDC) {
            rId = R.drawable.ic_gallery_sync_hdc;
        } else {
            GalleryLog.doNothing();
            rId = -1;
        }
        return rId;
    }

    protected void drawRtlStartModeIcon(Canvas canvas, Drawable icon, int left, int top) {
        if (canvas == null || icon == null) {
            GalleryLog.error(TAG, "error canvas is null or icon is null");
            return;
        }

        // The size is recomputed here rather than passed in, so it must match the size callers use
        // when spacing icons.
        int iconSize = (int) (UIUtils.dp2Px(getContext(), SLOT_WIDTH) * ICON_SIZE_RATE);
        if (ProductShape.isHomeVision()) {
            iconSize = UIUtils.dp2Px(getContext(), ICON_SIZE);
        }
        icon.setLayoutDirection(mIsLayoutRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        icon.setBounds(left, top, left + iconSize, top + iconSize);
        icon.draw(canvas);
    }

    /**
     * Returns the left x for an icon placed margin pixels from one edge. In a left-to-right
     * layout, isEnd false gives width - iconSize - margin (measured from the right) and isEnd true
     * gives margin (measured from the left); a right-to-left layout swaps the two.
     */
    protected int transXDelta(int margin, int width, int iconSize, boolean isEnd) {
        boolean isRtl;
        if (isEnd) {
            isRtl = mIsLayoutRtl;
        } else {
            isRtl = !mIsLayoutRtl;
        }
        if (isRtl) {
            return width - iconSize - margin;
        }
        return margin;
    }

    /**
     * Draws one icon in the bottom corner on the end side, bottomMargin above the bottom edge. Its
     * size comes from the 88.5 dp rate formula on every device shape.
     */
    protected void drawRtlEndModeBottomIcon(Canvas canvas,
                                            Drawable icon, int margin, int bottomMargin,
                                            int width, int height) {
        if (canvas == null || icon == null) {
            GalleryLog.error(TAG, "error canvas is null or icon is null");
            return;
        }
        int iconSize = (int) (UIUtils.dp2Px(getContext(), SLOT_WIDTH) * ICON_SIZE_RATE);
        int left = transXDelta(margin, width, iconSize, false);
        int top = height - iconSize - bottomMargin;
        icon.setLayoutDirection(mIsLayoutRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        icon.setBounds(left, top, left + iconSize, top + iconSize);
        icon.draw(canvas);
    }

    private void drawTag(Canvas canvas, int contentWidth,
                         int contentHeight) {
        // Text size follows the cell width, e.g. 265 px gives about 26.9 px. The line height is
        // then taken from the font metrics (bottom minus top) and clamped to at least 1.
        mTextPaint.setTextSize(TAG_STRING_SIZE_RATE * contentWidth);
        Rect rect = new Rect();
        mTextPaint.getTextBounds(sTag, 0, sTag.length(), rect);
        mTagHeight = rect.height();
        Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
        mTagHeight = fm.bottom - fm.top;
        mTagHeight = mTagHeight > 0 ? mTagHeight : 1;

        int offsetTop = (int) (TAG_BG_OFFSET_TOP_RATE * contentWidth);
        int offsetLeft = (int) (TAG_OFFSET_LEFT_RATE * contentWidth);
        int bgHeight = (int) (TAG_BG_HEIGHT_RATE * contentHeight);
        // The baseline centers the font box in the background, moves it down by a tenth of its
        // height, adds the top offset, then subtracts fm.top (negative) to go from the box top to
        // the baseline.
        int yOffset = (bgHeight - mTagHeight) / 2 + (mTagHeight / 10) + offsetTop - fm.top;
        // For a 265 px square cell, the background spans x 0 to 68 and y 20 to 61, and the text
        // starts at x 14. The shared drawable's bounds are reset on every draw because all cells
        // use the same instance.
        sTagBackground.setBounds(0, offsetTop, (int) (contentWidth * TAG_BG_WIDTH_RATE),
                bgHeight + offsetTop);
        sTagBackground.draw(canvas);
        canvas.drawText(sTag, offsetLeft, yOffset, mTextPaint);
    }
}
