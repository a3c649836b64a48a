/*
 * Draws one frame thumbnail from CommonAiProducerAdapter and overlays markers chosen by that
 * adapter's state. Its bitmap is loaded from the adapter's list by the position tag when it is
 * attached, and updateThumbBitmap reloads it through setThumbBitmap. The base drawing comes first,
 * then an optional bottom band, the cover dot and, for recommended frames, a badge, each on top of
 * the previous.
 */
package com.huawei.gallery.editor.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.android.gallery3d.util.GalleryUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.util.ResourceUtils;

public class SingleLivePhotoView extends IconView {
    private static final int FULL_ALPHA = 255;
    /**
     * 179 is about 70% of 255 and dims frames that are neither the cover nor recommended.
     */
    private static final int SEVENTY_PERCENT_ALPHA = 179;
    private static final int POINT_WIDTH_DP = 3;
    private static final int POINT_WIDTH = GalleryUtils.dpToPixel(POINT_WIDTH_DP);
    private static final int MARGIN_DP = 4;
    private static final int MARGIN = GalleryUtils.dpToPixel(MARGIN_DP);
    private static final int MASK_WIDTH_DP = 12;
    private static final int MASK_WIDTH = GalleryUtils.dpToPixel(MASK_WIDTH_DP);
    private static final int FRAME_BOTTOM_BACKGROUND_HEIGHT_DP = 21;
    private static final int FRAME_BOTTOM_BACKGROUND_HEIGHT = GalleryUtils
            .dpToPixel(FRAME_BOTTOM_BACKGROUND_HEIGHT_DP);
    private CommonAiProducerAdapter mAdapter;
    private boolean mIsRecommend;
    private static final int CONST_TWO = 2;

    public SingleLivePhotoView(Context context, CommonAiProducerAdapter adapter,
            boolean isRecommend) {
        super(context);
        mAdapter = adapter;
        mIsRecommend = isRecommend;
        // Turns off the base class's isNeedMask flag; the recommend badge is drawn in onDraw only
        // when mIsRecommend is set.
        isNeedMask = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Relies on the adapter having set the position tag before the view is attached; an
        // untagged view would fail here.
        int position = (Integer) getTag();
        setThumbBitmap(position);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBottomBgColorView(canvas);
        drawPoint(canvas);
        if (mIsRecommend) {
            drawMask(canvas);
        }
    }

    private void drawBottomBgColorView(Canvas canvas) {
        if (mAdapter.isNeedBottomBackground(this)) {
            Drawable bottomView = getResources().getDrawable(
                    R.drawable.frame_bottom_background_color);
            bottomView.setBounds(0, getHeight() - FRAME_BOTTOM_BACKGROUND_HEIGHT, getWidth(),
                    getHeight());
            bottomView.draw(canvas);
        }
    }

    private void drawPoint(Canvas canvas) {
        if (mAdapter.isNeedPoint(this)) {
            Drawable point = ResourceUtils.getDrawable(getResources(),
                    R.drawable.item_header_trolley_selected);
            // A square of side 2 * POINT_WIDTH centred at the top; example: width 100 and
            // POINT_WIDTH 3 give left 47, right 53, top 0, bottom 6.
            point.setBounds(getWidth() / CONST_TWO - POINT_WIDTH, 0, getWidth() / CONST_TWO
                    + POINT_WIDTH, POINT_WIDTH * CONST_TWO);
            point.draw(canvas);
        }
    }

    @Override
    protected void drawMask(Canvas canvas) {
        Drawable mask = ResourceUtils.getDrawable(getResources(), R.drawable.ic_editor_recommend);
        // A MASK_WIDTH square in the bottom-right corner, inset by MARGIN from both edges.
        mask.setBounds(getWidth() - MASK_WIDTH - MARGIN, getHeight() - MASK_WIDTH - MARGIN,
                getWidth() - MARGIN, getHeight() - MARGIN);
        mask.draw(canvas);
    }

    @Override
    public void computeBitmapBounds() {
        // A square of side width aligned to the bottom; example: width 60 and height 80 give top
        // 20.
        mBitmapBounds = new Rect(0, getHeight() - getWidth(), getWidth(), getHeight());
    }

    public void setThumbBitmap(int position) {
        Bitmap temp = mAdapter.getThumbBitmap().get(position);
        // Full alpha when there are no recommendations at all, or for the cover frame, or for a
        // recommended frame; every other frame is dimmed.
        if (mAdapter.getRecommendedIndex().isEmpty()
                || position == mAdapter.getPointPosition()
                || mAdapter.getRecommendedIndex().contains(position)) {
            setBitmapWithAlpha(temp, FULL_ALPHA);
        } else {
            setBitmapWithAlpha(temp, SEVENTY_PERCENT_ALPHA);
        }
    }
}
