/*
 * Immutable holder for the outcome of an image selection: original and thumbnail bitmaps, selected
 * and frame index lists, a rotation and a cover index. Callers fill a Builder through its chained
 * setters and call build(), which copies each builder field into a new instance that has no
 * setters. Lists are stored and returned by reference, so later changes to a list passed in show
 * through the getters.
 */
package com.huawei.gallery.editor.aiproducer;

import android.graphics.Bitmap;

import java.util.List;

public class ImageSelectResult {
    /**
     * Marks that no cover was chosen; it is the builder's default, so getCoverIndex returns -1
     * when coverIndex was never called.
     */
    private static final int INVALID_INDEX = -1;
    private List<Bitmap> originList;
    private List<Bitmap> thumbList;
    private List<Integer> selectedIndex;
    private int rotation;
    private int coverIndex;
    private List<Integer> frameIndex;

    private ImageSelectResult(Builder builder) {
        originList = builder.mOriginList;
        thumbList = builder.mThumbList;
        selectedIndex = builder.mSelectedIndex;
        rotation = builder.mRotation;
        coverIndex = builder.mCoverIndex;
        frameIndex = builder.mFrameIndex;
    }

    public List<Bitmap> getOriginList() {
        return originList;
    }

    public List<Bitmap> getThumbList() {
        return thumbList;
    }

    public List<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public int getRotation() {
        return rotation;
    }

    public int getCoverIndex() {
        return coverIndex;
    }

    public List<Integer> getFrameIndex() {
        return frameIndex;
    }

    /**
     * A setter left uncalled keeps its default: null for each list, 0 for rotation and
     * INVALID_INDEX for the cover; build() validates nothing.
     */
    public static class Builder {
        private List<Bitmap> mOriginList = null;
        private List<Bitmap> mThumbList = null;
        private List<Integer> mSelectedIndex = null;
        private List<Integer> mFrameIndex = null;
        private int mRotation = 0;
        private int mCoverIndex = INVALID_INDEX;

        public Builder originList(List<Bitmap> originList) {
            this.mOriginList = originList;
            return this;
        }

        public Builder thumbList(List<Bitmap> thumbList) {
            this.mThumbList = thumbList;
            return this;
        }

        public Builder selectedIndex(List<Integer> selectedIndex) {
            this.mSelectedIndex = selectedIndex;
            return this;
        }

        public Builder rotation(int rotation) {
            this.mRotation = rotation;
            return this;
        }

        public Builder coverIndex(int coverIndex) {
            this.mCoverIndex = coverIndex;
            return this;
        }

        public Builder frameIndex(List<Integer> frameIndex) {
            this.mFrameIndex = frameIndex;
            return this;
        }

        public ImageSelectResult build() {
            return new ImageSelectResult(this);
        }
    }
}
