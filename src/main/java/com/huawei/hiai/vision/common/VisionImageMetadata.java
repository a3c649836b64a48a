/*
 * Describes a raw image's size, rotation, pixel format and strides as values fixed at construction
 * through the nested Builder. Builder fields default to zero sizes, zero rotation and NV21, and
 * build copies them, so later setter calls do not change metadata already built.
 */
package com.huawei.hiai.vision.common;

import android.graphics.ImageFormat;

public class VisionImageMetadata {
    public static final int IMAGE_FORMAT_NV21 = ImageFormat.NV21;

    public static final int IMAGE_FORMAT_YV12 = ImageFormat.YV12;

    public static final int ROTATION_0 = 0;

    /**
     * Rotations are indexes 0 to 3, not degrees: ROTATION_90 is 1 and ROTATION_270 is 3.
     */
    public static final int ROTATION_90 = 1;

    public static final int ROTATION_180 = 2;

    public static final int ROTATION_270 = 3;

    private int mHeight;

    private int mWidth;

    private int mRotation;

    private int mFormat;

    private int mPixelsStride;

    private int mRowStride;

    /**
     * The first six assignments repeat the defaults and are then overwritten by the builder's
     * values, so the result always equals the builder's state.
     */
    private VisionImageMetadata(Builder builder) {
        mHeight = 0;
        mWidth = 0;
        mRotation = 0;
        mFormat = IMAGE_FORMAT_NV21;
        mPixelsStride = 0;
        mRowStride = 0;
        mHeight = builder.mHeight;
        mWidth = builder.mWidth;
        mRotation = builder.mRotation;
        mFormat = builder.mFormat;
        mPixelsStride = builder.mPixelsStride;
        mRowStride = builder.mRowStride;
    }

    public int getFormat() {
        return mFormat;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getRotation() {
        return mRotation;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getPixelsStride() {
        return mPixelsStride;
    }

    public int getRowStride() {
        return mRowStride;
    }

    public static class Builder {
        private int mHeight = 0;

        private int mWidth = 0;

        private int mRotation = 0;

        private int mFormat = IMAGE_FORMAT_NV21;

        private int mPixelsStride = 0;

        private int mRowStride = 0;

        /**
         * Setters accept any int without checks; a height or width left at 0 makes
         * VisionImage.getBitmap return null for raw data.
         */
        public Builder setHeight(int height) {
            this.mHeight = height;
            return this;
        }

        public Builder setWidth(int width) {
            this.mWidth = width;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.mRotation = rotation;
            return this;
        }

        /**
         * No check ties format to the IMAGE_FORMAT_ constants; any int is kept.
         */
        public Builder setFormat(int format) {
            this.mFormat = format;
            return this;
        }

        public Builder setPixelsStride(int pixelsStride) {
            this.mPixelsStride = pixelsStride;
            return this;
        }

        public Builder setRowStride(int rowStride) {
            this.mRowStride = rowStride;
            return this;
        }

        public VisionImageMetadata build() {
            return new VisionImageMetadata(this);
        }
    }
}
