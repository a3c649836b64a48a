/*
 * Bundles one image upload request: a data type flag, a correlation flag, and a list of Bitmap
 * entries or a list of byte-array entries. Each class is created only through its nested Builder,
 * whose build() passes itself to a private constructor that copies the builder's fields. Nothing
 * checks that the list matching the type flag is actually set, so a request may carry both lists,
 * one, or neither.
 */
package com.huawei.hiai.pdk.dataupload.image;

import android.graphics.Bitmap;

import java.util.List;

public class ImageMainData {
    /**
     * These fields are set once by the constructor and exposed only through getters, so an
     * instance is not changed by its own methods after build(). However, the lists are the same
     * objects the caller passed to the builder and can still be changed through those references.
     */
    private ImageDataTypeEnum mImageDataTypeEnum;
    private List<ImageBean> mImageBeanList;
    private List<ImageBytesBean> mImageBytesBeanList;
    private boolean mIsCorrelative;

    /**
     * Has one value for each of the two entry lists. A builder that never calls setImageDataType
     * leaves this field null.
     */
    public enum ImageDataTypeEnum {
        TYPE_BITMAP,
        TYPE_BYTES
    }

    /**
     * A null builder leaves every field at its default: null for the type and lists, false for the
     * flag. build() always passes its own non-null builder, so this branch is not reached from
     * there.
     */
    private ImageMainData(Builder builder) {
        if (builder == null) {
            return;
        }
        this.mImageDataTypeEnum = builder.mImageDataTypeEnum;
        this.mIsCorrelative = builder.mIsCorrelative;
        this.mImageBytesBeanList = builder.mImageBytesBeanList;
        this.mImageBeanList = builder.mImageBeanList;
    }

    public ImageDataTypeEnum getImageDataTypeEnum() {
        return this.mImageDataTypeEnum;
    }

    public boolean isCorrelative() {
        return this.mIsCorrelative;
    }

    public List<ImageBytesBean> getImageBytesBeanList() {
        return this.mImageBytesBeanList;
    }

    public List<ImageBean> getImageBeanList() {
        return this.mImageBeanList;
    }

    /**
     * Setters return the builder for chaining and may be called in any order or repeatedly, with
     * the last value winning. Unset fields stay null, or false for the correlation flag.
     */
    public static class Builder {
        private List<ImageBean> mImageBeanList;
        private List<ImageBytesBean> mImageBytesBeanList;
        private ImageDataTypeEnum mImageDataTypeEnum;
        private boolean mIsCorrelative;

        public Builder setImageDataType(ImageDataTypeEnum imageDataTypeEnum) {
            this.mImageDataTypeEnum = imageDataTypeEnum;
            return this;
        }

        public Builder setIsCorrelative(boolean isCorrelative) {
            this.mIsCorrelative = isCorrelative;
            return this;
        }

        public Builder setImageBytesBeanList(List<ImageBytesBean> list) {
            this.mImageBytesBeanList = list;
            return this;
        }

        public Builder setImageBeanList(List<ImageBean> list) {
            this.mImageBeanList = list;
            return this;
        }

        public ImageMainData build() {
            return new ImageMainData(this);
        }
    }

    /**
     * Holds one image given as encoded bytes, plus a label, an id and a cost time. The cost time
     * stays 0 when setCostTime is never called.
     */
    public static class ImageBytesBean {
        private long mCostTime;
        private String mDataLabel;
        private byte[] mImageBytes;
        private String mImageId;

        /**
         * Stores the builder's byte array reference, not a copy, so later writes to the caller's
         * array show through getImageBytes.
         */
        private ImageBytesBean(Builder builder) {
            if (builder == null) {
                return;
            }
            this.mImageBytes = builder.mImageBytes;
            this.mDataLabel = builder.mDataLabel;
            this.mCostTime = builder.mCostTime;
            this.mImageId = builder.mImageId;
        }

        public byte[] getImageBytes() {
            return this.mImageBytes;
        }

        public String getDataLabel() {
            return this.mDataLabel;
        }

        public long getCostTime() {
            return this.mCostTime;
        }

        public String getImageId() {
            return this.mImageId;
        }

        public static class Builder {
            private long mCostTime;
            private String mDataLabel;
            private byte[] mImageBytes;
            private String mImageId;

            public Builder setImageBytes(byte[] bArr) {
                this.mImageBytes = bArr;
                return this;
            }

            public Builder setDataLabel(String dataLabel) {
                this.mDataLabel = dataLabel;
                return this;
            }

            public Builder setCostTime(long costTime) {
                this.mCostTime = costTime;
                return this;
            }

            public Builder setImageId(String imageId) {
                this.mImageId = imageId;
                return this;
            }

            public ImageBytesBean build() {
                return new ImageBytesBean(this);
            }
        }
    }

    /**
     * Has the same shape as ImageBytesBean but holds a Bitmap. The Bitmap object is shared with
     * the caller, not copied.
     */
    public static class ImageBean {
        private long mCostTime;
        private String mDataLabel;
        private Bitmap mImage;
        private String mImageId;

        private ImageBean(Builder builder) {
            if (builder == null) {
                return;
            }
            this.mImage = builder.mImage;
            this.mDataLabel = builder.mDataLabel;
            this.mCostTime = builder.mCostTime;
            this.mImageId = builder.mImageId;
        }

        public Bitmap getImage() {
            return this.mImage;
        }

        public String getDataLabel() {
            return this.mDataLabel;
        }

        public long getCostTime() {
            return this.mCostTime;
        }

        public String getImageId() {
            return this.mImageId;
        }

        public static class Builder {
            private long mCostTime;
            private String mDataLabel;
            private Bitmap mImage;
            private String mImageId;

            public Builder setImage(Bitmap bitmap) {
                this.mImage = bitmap;
                return this;
            }

            public Builder setDataLabel(String dataLabel) {
                this.mDataLabel = dataLabel;
                return this;
            }

            public Builder setCostTime(long costTime) {
                this.mCostTime = costTime;
                return this;
            }

            public Builder setImageId(String imageId) {
                this.mImageId = imageId;
                return this;
            }

            public ImageBean build() {
                return new ImageBean(this);
            }
        }
    }
}
