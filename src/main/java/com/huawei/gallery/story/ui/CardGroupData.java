/*
 * Holds the layout data for one card group: how many views a card holds, the card height, the
 * media items it shows and a sequence of view types. The view-type array is copied when stored and
 * again when read, so changing a caller's array never changes the stored one.
 */
package com.huawei.gallery.story.ui;

import com.android.gallery3d.data.MediaItem;

import java.util.List;

public class CardGroupData {
    /**
     * Starts at 1, but the constructor always overwrites it with its argument.
     */
    private int mCardContainViewCount = 1;// view count within a card
    private int mCardHeight;
    private List<MediaItem> mSubMediaItems;
    private int[] mCardViewTypeSequence;

    public CardGroupData(final int container) {
        mCardContainViewCount = container;
    }

    public void setSubMediaItems(final List<MediaItem> subMediaItems) {
        this.mSubMediaItems = subMediaItems;

    }

    public void setCardHeight(final int cardHeight) {
        this.mCardHeight = cardHeight;

    }

    /**
     * 设置单纯的view布局
     */
    public void setCardViewTypeSequence(final int[] viewTypeSequence) {
        // A null sequence is ignored, so any sequence set earlier stays in place.
        if (viewTypeSequence == null) {
            return;
        }
        mCardViewTypeSequence = viewTypeSequence.clone();
    }

    public int getmCardContainViewCount() {
        return mCardContainViewCount;
    }

    public int getmCardHeight() {
        return mCardHeight;
    }

    public List<MediaItem> getmSubMediaItems() {
        return mSubMediaItems;
    }

    public int[] getmCardViewTypeSequence() {
        // With no sequence set, this returns the one-element array {0} rather than null.
        return (mCardViewTypeSequence != null) ? mCardViewTypeSequence.clone()
                : new int[] { 0 };
    }

}
