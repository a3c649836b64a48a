/*
 * Measures and lays out a row of highlight cards that is a fixed number of dp tall. The onMeasure
 * method takes the parent's width and sets a constant height. calculateCardPosition then picks one
 * of three layouts. Phone portrait shows one card. Tablet landscape uses three equal columns,
 * mirrored for right-to-left locales. Every other shape splits the row into two halves.
 * Throughout, the itemHeight argument is treated as the number of cards: it is compared with the
 * item counts and passed on as the count.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Adapter;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.ProductShape;

import java.util.Locale;

public class HighLightItemView extends SharedItemView {
    private static final String TAG = LogTags.getAppTag("HighLightItemView");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    /**
     * Card height in dp. Eight more dp are added in onMeasure, so the row is measured at 168 dp.
     */
    private static final int  HIGHLIGHT_CARD_HEIGHT = 160;

    /**
     * Card counts that the itemHeight argument is matched against when choosing a layout.
     */
    private static final int HIGHLIGHT_THREE_ITEMS = 3;
    private static final int HIGHLIGHT_TWO_ITEMS = 2;
    private static final int HIGHLIGHT_ONE_ITEM = 1;

    /**
     * Divisor for the two-column split, and the multiplier that places the right edge of the
     * second column.
     */
    private static final int WIDTH_PX_DOUBLE = 2;
    private static final int HEIGHT_EIGHT = 8;
    private static final int HEIGHT_TOTAL_NUM = 3;
    private static final int HEIGHT_ITEM_INDEX = 2;

    public HighLightItemView(SharedItemAdapter.ViewProvider viewProvider, Context context) {
        super(viewProvider, context);
    }

    public HighLightItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int activeCount = getActiveCount();
        // With no active cards, the base class measures the view instead of using the fixed card
        // height.
        if (activeCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;
        LOG.d(String.format(Locale.ROOT, "onLayout: displayWidth:%s, displayHeight:%s",
            displayWidth, displayHeight));

        // The width is forced to EXACTLY the parent's size, and the height to the 168 dp converted
        // by dpToPixel. getDefaultSize returns the size of an EXACTLY spec, so the parent's height
        // spec is ignored.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int hightItemHeight = GalleryUtils.dpToPixel(HIGHLIGHT_CARD_HEIGHT + HEIGHT_EIGHT);
        int newWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int childHeightSpec = View.MeasureSpec.makeMeasureSpec(hightItemHeight, View.MeasureSpec.EXACTLY);
        setMeasuredDimension(
            getDefaultSize(getSuggestedMinimumWidth(), newWidthMeasureSpec),
            getDefaultSize(getSuggestedMinimumHeight(), childHeightSpec));
    }

    @Override
    protected void calculateCardPosition(int itemWidth, int itemHeight,
        SharedItemView.DisplaySize displaySize, Adapter adapter, Rect margin) {
        // With a null display size or margin, no card is laid out.
        if (displaySize != null && margin != null) {
            int left = margin.left;
            int top = margin.top;
            int right = margin.right;
            int bottom = margin.bottom;
            int displayWidth = displaySize.getDisplayWidth();
            int displayHeight = displaySize.getDisplayHeight();
            // Full-display product shapes never count as phone portrait, so they fall through to
            // the tablet or two-column branches.
            boolean isPhonePort = mIsPhone && displayHeight > displayWidth && !ProductShape.isFullDisplay();
            if (isPhonePort) {
                // Only a single card is laid out in phone portrait; any other count is just logged
                // and leaves nothing placed.
                if (itemHeight == HIGHLIGHT_ONE_ITEM) {
                    obtainAndLayoutChild(adapter, 0, margin);
                } else {
                    LOG.e("[port]there is too many children " + itemHeight);
                }
            } else if (ProductShape.isTabletProductLand(getContext()) && !ProductShape.isFullDisplay()) {
                obtainChildLayout(itemWidth, itemHeight, adapter, margin);
            } else {
                // Two equal halves around one gap, with integer division dropping an odd pixel.
                // For example, a width of 1000 with a gap of 20 gives (1000 - 20) / 2 = 490 per
                // card.
                int childWidth = (itemWidth - UNIT_GAP) / WIDTH_PX_DOUBLE;
                Rect childMargin = new Rect(left, top, right, bottom);
                obtainAndLayoutChildByCount(adapter, itemHeight, childWidth, childMargin);
            }
        }
    }

    /**
     * The Rects built here hold absolute left and right coordinates for each column. Column one
     * spans margin.left to the column width, and the last column ends at margin.right.
     */
    private void obtainChildLayout(int itemWidth, int itemHeight,
        Adapter adapter, Rect margin) {
        int left = margin.left;
        int top = margin.top;
        int right = margin.right;
        int bottom = margin.bottom;

        // Three equal columns separated by two gaps. A width of 1000 with a gap of 20 gives (1000
        // - 40) / 3 = 320.
        int childLayoutWidth = (itemWidth - UNIT_GAP * WIDTH_PX_DOUBLE) / HIGHLIGHT_THREE_ITEMS;

        switch (itemHeight) {
            // A single card is handed to the count-based helper with the column width.
            case HIGHLIGHT_ONE_ITEM:
                obtainAndLayoutChildByCount(adapter, itemHeight, childLayoutWidth, margin);
                break;
            case HIGHLIGHT_TWO_ITEMS:
                // In right-to-left locales, card 0 takes the middle column (340 to 660 in the
                // example) and card 1 the leftmost (left to 320). Reading order therefore runs
                // right to left, and the right column stays empty.
                if (mAdapterViewEx != null && mAdapterViewEx.isRtlLocale()) {
                    int secondLeft = childLayoutWidth + UNIT_GAP;
                    int secondRight = childLayoutWidth * WIDTH_PX_DOUBLE + UNIT_GAP;
                    Rect firstChildMargin = new Rect(secondLeft, top, secondRight, bottom);
                    obtainAndLayoutChild(adapter, 0, firstChildMargin);
                    Rect secondChildMargin = new Rect(left, top, childLayoutWidth, bottom);
                    obtainAndLayoutChild(adapter, 1, secondChildMargin);
                } else {
                    // In left-to-right locales, card 0 fills left to 320 and card 1 fills 340 to
                    // 660, leaving the right column empty.
                    Rect firstChildMargin = new Rect(left, top, childLayoutWidth, bottom);
                    obtainAndLayoutChild(adapter, 0, firstChildMargin);
                    int secondLeft = childLayoutWidth + UNIT_GAP;
                    int secondRight = childLayoutWidth * WIDTH_PX_DOUBLE + UNIT_GAP;
                    Rect secondChildMargin = new Rect(secondLeft, top, secondRight, bottom);
                    obtainAndLayoutChild(adapter, 1, secondChildMargin);
                }
                break;
            case HIGHLIGHT_THREE_ITEMS:
                // In right-to-left locales, card 0 goes to the rightmost column, starting at 20 +
                // 660 = 680 and ending at margin.right. Card 1 stays in the middle and card 2 goes
                // leftmost.
                if (mAdapterViewEx != null && mAdapterViewEx.isRtlLocale()) {
                    int secondLeftCordinate = childLayoutWidth + UNIT_GAP;
                    int secondRightCordinate = childLayoutWidth * WIDTH_PX_DOUBLE + UNIT_GAP;
                    int thirdLeftCordinate = UNIT_GAP + secondRightCordinate;
                    Rect firstChildMargin = new Rect(thirdLeftCordinate, top, right, bottom);
                    obtainAndLayoutChild(adapter, 0, firstChildMargin);
                    Rect secondChildMargin = new Rect(secondLeftCordinate, top, secondRightCordinate, bottom);
                    obtainAndLayoutChild(adapter, 1, secondChildMargin);
                    Rect thirdChildMargin = new Rect(left, top, childLayoutWidth, bottom);
                    obtainAndLayoutChild(adapter, 2, thirdChildMargin);
                } else {
                    // This is the left-to-right mirror of the branch above: cards 0, 1 and 2 fill
                    // the left, middle and right columns in order.
                    Rect firstChildMargin = new Rect(left, top, childLayoutWidth, bottom);
                    obtainAndLayoutChild(adapter, 0, firstChildMargin);
                    int secondLeftCordinate = childLayoutWidth + UNIT_GAP;
                    int secondRightCordinate = childLayoutWidth * WIDTH_PX_DOUBLE + UNIT_GAP;
                    int thirdLeftCordinate = UNIT_GAP + secondRightCordinate;
                    Rect secondChildMargin = new Rect(secondLeftCordinate, top, secondRightCordinate, bottom);
                    obtainAndLayoutChild(adapter, 1, secondChildMargin);
                    Rect thirdChildMargin = new Rect(thirdLeftCordinate, top, right, bottom);
                    obtainAndLayoutChild(adapter, 2, thirdChildMargin);
                }
                break;
            // Counts outside one to three are only logged, and no card is laid out.
            default:
                GalleryLog.error(TAG, "[tablet_land]there is too many children " + itemHeight);
                break;
        }
    }
}
