/*
 * Lays out story album art items in a column grid. Each RowAndColumn in the sequence goes to the
 * column whose current bottom is lowest, giving one Rect per item; its left and right are column
 * indices and its top and bottom are pixel offsets. Item heights come from row codes: negative
 * codes select header heights measured in the constructor or fixed single-photo heights. The
 * constructor measures the headers before placing items because placement reads those heights.
 * findLastRectIndexAtLimitHeight then walks the card groups to find the last view index that fits
 * under a pixel height limit.
 */
package com.huawei.photos.highlight.story.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.app.timebucket.normal.TimeBucketTitle;
import com.huawei.gallery.story.ui.CardGroupData;
import com.huawei.gallery.util.ArtLayoutUtils;
import com.huawei.gallery.view.ui.RowAndColumn;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.List;

public class ArtLayoutHelper {
    /**
     * These dp values are converted to pixels once, when the class is initialized.
     */
    public static final int PHONE_SLIDE_HEIGHT_PORT = GalleryUtils.dpToPixel(360);
    public static final int PHONE_SLIDE_HEIGHT_LAND = GalleryUtils.dpToPixel(304);
    private static final String TAG = "LayoutHelper";
    /**
     * Pixel limit checked against the last rect's bottom and against the summed card heights.
     */
    private static final int MAX_DECELERATE_HEIGHT = 40000;
    private static final int PHONE_PORT_SINGLE_LONG_PHOTO_HEIGHT = GalleryUtils.dpToPixel(288);
    private static final int PHONE_PORT_SINGLE_WIDE_PHOTO_HEIGHT = GalleryUtils.dpToPixel(216);
    private static final int PHONE_PORT_SINGLE_SQUARE_PHOTO_HEIGHT = GalleryUtils.dpToPixel(224);
    private static final int PHONE_LAND_SINGLE_PHOTO_HEIGHT = GalleryUtils.dpToPixel(336);
    private static final int PAD_LAND_SINGLE_PHOTO_CARD_HEIGHT = GalleryUtils.dpToPixel(508);
    private static final int PAD_PORT_SINGLE_PHOTO_CARD_HEIGHT = GalleryUtils.dpToPixel(300);
    private static final int TAHITI_SINGLE_PHOTO_CARD_HEIGHT = GalleryUtils.dpToPixel(343);
    /**
     * Output rects, one per sequence item, in sequence order.
     */
    private List<Rect> mSlotRect;

    private List<RowAndColumn> mLayoutSequence;

    /**
     * Current bottom in pixels of each column, one entry per divided column, all starting at 0 and
     * raised as items are placed.
     */
    private List<Integer> mLastBottoms;

    private int mDividedColumns;

    private int mFirstHeaderHeight;

    private int mSecondHeaderHeight;

    private int mThirdHeaderHeight;

    private int mSingDaySinglePhotoCardHeight;

    private int mSlotHeight;

    private List<CardGroupData> mCardListInfo;

    public ArtLayoutHelper(Activity ctx, List<RowAndColumn> sequence,
            int dividedColumns, List<CardGroupData> cardListInfo, int slotHeight,
            RecyclerView recyclerView) {
        mSlotRect = new ArrayList<Rect>(20);
        mLastBottoms = new ArrayList<Integer>(20);
        mLayoutSequence = sequence;
        mDividedColumns = dividedColumns;
        mCardListInfo = cardListInfo;
        mSlotHeight = slotHeight;
        for (int i = 0; i < mDividedColumns; i++) {
            mLastBottoms.add(0);
        }

        // Header heights must be known first, because placing items calls getRectHeightInPixcel,
        // which reads them.
        calculateHeadersHeight(ctx, recyclerView);
        processSequence2Rect();
    }

    public List<Rect> getRectSequence() {
        return mSlotRect;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (invalidSlotRects()) {
            return "";
        }

        // Writes one line per rect, each ending in CRLF.
        int counter = mSlotRect.size();
        for (int i = 0; i < counter; i++) {
            builder.append("Index:")
                    .append(i)
                    .append(" Val:")
                    .append(mSlotRect.get(i).toString())
                    .append("\r\n");
        }
        return builder.toString();
    }

    // Negative codes identify header and single photo card types; other codes are row counts.
    public int getRectHeightInPixcel(int code) {
        switch (code) {
            case -1:
                return mFirstHeaderHeight;
            case -2:
                return mSecondHeaderHeight;
            case -3:
                return mThirdHeaderHeight;
            case -4:
                // Portrait phone single-photo cards add the height of the single-day card layout
                // to the fixed photo height.
                return PHONE_PORT_SINGLE_LONG_PHOTO_HEIGHT + mSingDaySinglePhotoCardHeight;
            case -5:
                return PHONE_PORT_SINGLE_WIDE_PHOTO_HEIGHT + mSingDaySinglePhotoCardHeight;
            case -6:
                return PHONE_PORT_SINGLE_SQUARE_PHOTO_HEIGHT + mSingDaySinglePhotoCardHeight;
            case -7:
                return PHONE_LAND_SINGLE_PHOTO_HEIGHT;
            case -8:
                return PAD_LAND_SINGLE_PHOTO_CARD_HEIGHT;
            case -9:
                return PAD_PORT_SINGLE_PHOTO_CARD_HEIGHT;
            case -10:
                return TAHITI_SINGLE_PHOTO_CARD_HEIGHT;
            default:
                // Any other code, including a row count, is multiplied by the slot height: 3 rows
                // at a 120 px slot height give 360 px.
                return code * mSlotHeight;
        }
    }

    private boolean invalidSlotRects() {
        return mSlotRect == null || mSlotRect.isEmpty();
    }

    private void processSequence2Rect() {
        int counter = mLayoutSequence.size();
        // Items are placed strictly in order, so each placement sees the column bottoms left by
        // all earlier items.
        for (int i = 0; i < counter; i++) {
            Rect pos = findNextPos();
            addSlotRect(i, pos.left, pos.top);
        }
    }

    private Rect findNextPos() {
        int offsetX = 0; // index of minimum bottom in mLastBottoms
        // At least one column is needed, because the first bottom is read unconditionally. The
        // strict less-than keeps the leftmost column on ties: bottoms [200, 100, 100] give column
        // 1 with top 100.
        int minY = mLastBottoms.get(0);
        for (int i = 0; i < mDividedColumns; i++) {
            if (mLastBottoms.get(i) < minY) {
                minY = mLastBottoms.get(i);
                offsetX = i;
            }
        }
        // Only left (the column index) and top (the pixel offset) carry values; right and bottom
        // are set to 0 and not read by the caller.
        return new Rect(offsetX, minY, 0, 0);
    }

    private void addSlotRect(int i, int left, int top) {
        RowAndColumn item = mLayoutSequence.get(i);

        GalleryLog.d(TAG, "position is" + i);
        // Example with two columns and a 100 px slot height: from bottoms [0, 0], an item of 2
        // rows and 1 column gives Rect(0, 0, 1, 200) and bottoms [200, 0]. The next 1-row item
        // then lands in column 1 as Rect(1, 0, 2, 100).
        mSlotRect.add(new Rect(left, top,
                left + item.getColumn(), top + getRectHeightInPixcel(item.getRow())));
        int right = left + item.getColumn();
        // Each column the item spans has its bottom set to this item's bottom, so later items
        // stack below it.
        while (left < right) {
            GalleryLog.d(TAG, "component is row " + item.getRow() + "component is columm"
                    + item.getColumn());
            mLastBottoms.set(left, top + getRectHeightInPixcel(item.getRow()));
            left++;
        }
    }

    private void calculateHeadersHeight(Activity ctx, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Passing root with attachToRoot false gives the views the parent's layout params without
        // adding them to the RecyclerView; they are only passed to getTitleHeight.
        View firstHeader = inflater.inflate(R.layout.layout_story_album_art_first_header, root,
                false);
        View secondHeader = inflater.inflate(R.layout.layout_story_album_art_second_header, root,
                false);
        View thirdHeader = inflater.inflate(R.layout.layout_story_album_art_third_header, root,
                false);
        View singlePhotoCluster = inflater.inflate(
                R.layout.layout_story_album_single_photo_single_day, root, false);

        // The first header's height also includes the slideshow height from ArtLayoutUtils.
        mFirstHeaderHeight = TimeBucketTitle.getInstance().getTitleHeight(firstHeader,
                R.layout.layout_story_album_art_first_header)
                + ArtLayoutUtils.calculateSlideShowHeight(ctx);
        mSecondHeaderHeight = TimeBucketTitle.getInstance().getTitleHeight(secondHeader,
                R.layout.layout_story_album_art_second_header);
        mThirdHeaderHeight = TimeBucketTitle.getInstance().getTitleHeight(thirdHeader,
                R.layout.layout_story_album_art_third_header);
        mSingDaySinglePhotoCardHeight = TimeBucketTitle.getInstance().getTitleHeight(
                singlePhotoCluster, R.layout.layout_story_album_single_photo_single_day);
    }

    /**
     * Get Rect sequence of last item which is out of limit height.
     * @return int position of last item.
     */
    public int findLastRectIndexAtLimitHeight() {
        // At least one rect is expected, since index counter - 1 is read. If the last placed rect
        // ends within the limit, the last index is returned unchanged.
        int counter = mSlotRect.size();
        int numOfcomponent = counter - 1;

        if (mSlotRect.get(counter - 1).bottom > MAX_DECELERATE_HEIGHT) {
            counter = mCardListInfo.size();
            boolean meetContentWithoutHeader = false;
            int height = 0;
            numOfcomponent = 0;

            // The loop continues past the limit while the card just added was a header, so a
            // header is followed by at least one more card when one exists. For example, if the
            // limit is reached on a header card, the next content card is still counted.
            for (int index = 0; (height < MAX_DECELERATE_HEIGHT || meetContentWithoutHeader)
                    && index < counter; index++) {
                int cardType = mCardListInfo.get(index).getmCardHeight();
                meetContentWithoutHeader = isStoryAlbumArtLayoutHeaderType(cardType);
                height = height + getRectHeightInPixcel(cardType);
                // Adds up the views each included card contains: counts of 1, 4 and 6 give 11.
                numOfcomponent = numOfcomponent
                        + mCardListInfo.get(index).getmCardContainViewCount();
            }
            // Turns the view count into a zero-based index, so 11 views give index 10.
            numOfcomponent--;
        }
        return numOfcomponent;
    }

    /**
     * Codes -1 to -3 are the three header codes that getRectHeightInPixcel maps to measured header
     * heights.
     */
    private boolean isStoryAlbumArtLayoutHeaderType(int cardType) {
        boolean isHeader = false;
        switch (cardType) {
            case -1:
            case -2:
            case -3:
                isHeader = true;
                break;
            default:
                isHeader = false;
                break;
        }
        return isHeader;
    }
}
