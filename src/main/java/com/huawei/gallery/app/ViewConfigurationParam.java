/*
 * Immutable-style holder for one view's layout settings: the view, its position, a height, a title
 * height, a title-padding flag and special-album positions. Callers set values on the nested
 * Builder and call build(), which copies every Builder field into the new instance. After that,
 * only the title height can be changed through a setter. The special-album list is created on
 * first read and may be filled from the single-position field.
 */
package com.huawei.gallery.app;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewConfigurationParam {
    private final View mView;
    private final int mPosition;
    private final int mPositionOfSpecialAlbum;
    /**
     * Not final because getPositionOfSpecialAlbumList may replace a null value with a new list.
     */
    private List<Integer> mPositionOfSpecialAlbumList;
    private final int mHeight;
    private int mTitleHeight;
    private final boolean mIsAddPaddingForTitle;

    public static class Builder {
        private View mView;
        private int mPosition;
        private int mPositionOfSpecialAlbum;
        private List<Integer> mPositionOfSpecialAlbumList;
        private int mHeight;
        private int mTitleHeight;
        /**
         * Defaults to true, while every other Builder field starts at zero or null unless set.
         */
        private boolean mIsAddPaddingForTitle = true;

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPosition(int position) {
            mPosition = position;
            return this;
        }

        public Builder setPositionOfSpecialAlbum(int albumPosition) {
            mPositionOfSpecialAlbum = albumPosition;
            return this;
        }

        /**
         * Stores the caller's list reference directly, so the built object and the caller share
         * the same list.
         */
        public Builder setmPositionOfSpecialAlbumList(List<Integer> positionOfSpecialAlbumList) {
            mPositionOfSpecialAlbumList = positionOfSpecialAlbumList;
            return this;
        }

        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setTitleHeight(int height) {
            mTitleHeight = height;
            return this;
        }

        public Builder setAddPaddingForTitle(boolean addPadding) {
            mIsAddPaddingForTitle = addPadding;
            return this;
        }

        public ViewConfigurationParam build() {
            return new ViewConfigurationParam(this);
        }
    }

    public ViewConfigurationParam(Builder builder) {
        mView = builder.mView;
        mPosition = builder.mPosition;
        mPositionOfSpecialAlbum = builder.mPositionOfSpecialAlbum;
        mHeight = builder.mHeight;
        mTitleHeight = builder.mTitleHeight;
        mIsAddPaddingForTitle = builder.mIsAddPaddingForTitle;
        mPositionOfSpecialAlbumList = builder.mPositionOfSpecialAlbumList;
    }

    public View getView() {
        return mView;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getPositionOfSpecialAlbum() {
        return mPositionOfSpecialAlbum;
    }

    /**
     * Returns the internal list itself, so callers that add to it change this object. A null list
     * becomes an empty one, and an empty list gets the single position added when that position is
     * positive. For example, a null list with position 3 returns [3], and later calls leave it
     * unchanged because it is no longer empty; with position 0 the result stays [].
     */
    public List<Integer> getPositionOfSpecialAlbumList() {
        if (mPositionOfSpecialAlbumList == null) {
            mPositionOfSpecialAlbumList = new ArrayList<>();
        }
        if (mPositionOfSpecialAlbumList.isEmpty()) {
            if (mPositionOfSpecialAlbum > 0) {
                mPositionOfSpecialAlbumList.add(Integer.valueOf(mPositionOfSpecialAlbum));
            }
        }
        return mPositionOfSpecialAlbumList;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getTitleHeight() {
        return mTitleHeight;
    }

    /**
     * Only mutator on a built instance; the other values are fixed at construction.
     */
    public void setTitleHeight(int height) {
        mTitleHeight = height;
    }

    public boolean isAddPaddingForTitle() {
        return mIsAddPaddingForTitle;
    }
}
