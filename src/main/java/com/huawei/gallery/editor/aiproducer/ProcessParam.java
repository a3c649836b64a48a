/*
 * Immutable request for one processing run: a process type key, the input bitmap, a file path, a
 * frame index, and sync and saving flags. Values are set through the chained Builder and copied
 * into the instance by build(), which accepts any combination of fields, including all nulls.
 * paramCheck() is the only completeness test offered.
 */
package com.huawei.gallery.editor.aiproducer;

import android.graphics.Bitmap;

public class ProcessParam {
    private String processType;
    private Bitmap bitmap;
    private String filePath;
    private int frameIndex;
    private boolean isSync;
    private boolean isSaving;

    private ProcessParam(Builder builder) {
        processType = builder.mProcessType;
        bitmap = builder.mBitmap;
        filePath = builder.mFilePath;
        frameIndex = builder.mFrameIndex;
        isSync = builder.mIsSync;
        isSaving = builder.mIsSaving;
    }

    /**
     * Check whether the required params are set.
     *
     * @return true when process type, bitmap and file path are set
     */
    public boolean paramCheck() {
        // Only the three reference fields are tested; frameIndex and the two flags always hold a
        // value (0 and false by default). A non-null but empty path, or a type string with no
        // engine mapping, still passes.
        return processType != null && bitmap != null && filePath != null;
    }

    public String getProcessType() {
        return processType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public boolean isSync() {
        return isSync;
    }

    public boolean isSaving() {
        return isSaving;
    }

    /**
     * A helper Builder to create ProcessParam
     */
    public static class Builder {
        private String mProcessType = null;
        private Bitmap mBitmap = null;
        private String mFilePath = null;
        private int mFrameIndex = 0;
        private boolean mIsSync = false;
        private boolean mIsSaving = false;

        /**
         * The key is stored as given; ProcessType.getProcessType maps only some keys to an engine
         * type and returns null for the rest.
         */
        public Builder processType(String type) {
            mProcessType = type;
            return this;
        }

        public Builder bitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public Builder filePath(String filePath) {
            mFilePath = filePath;
            return this;
        }

        public Builder frameIndex(int frameIndex) {
            mFrameIndex = frameIndex;
            return this;
        }

        public Builder isSync(boolean isSync) {
            mIsSync = isSync;
            return this;
        }

        public Builder isSaving(boolean isSaving) {
            mIsSaving = isSaving;
            return this;
        }

        public ProcessParam build() {
            return new ProcessParam(this);
        }
    }
}
