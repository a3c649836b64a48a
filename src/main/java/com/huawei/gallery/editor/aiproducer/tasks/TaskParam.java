/*
 * Holds the inputs for the AI producer tasks, set only through the nested Builder and read through
 * getters. The single-image tasks read the bitmap, listener, context and AI result.
 * DecodeSelectedImageTask reads the file path, index lists, bitmap lists and cover frame number.
 * Values never set stay null, and the cover frame number stays 0.
 */
package com.huawei.gallery.editor.aiproducer.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.gallery.editor.aiproducer.AiProducerListener;
import com.huawei.hiai.aiengine.mib.aiproducer.result.IAIResult;

import java.util.List;

public class TaskParam {
    private String filePath;
    private Bitmap inputBitmap;
    private Context context;
    private AiProducerListener aiProducerListener;
    /**
     * Frame numbers the user selected. DecodeSelectedImageTask converts each one to its position
     * in frameIndex.
     */
    private List<Integer> selectedIndex;
    /**
     * Frame numbers to decode, in display order. The decoded bitmap lists follow this order.
     */
    private List<Integer> frameIndex;
    /**
     * The lists are kept by reference, not copied, so a task that clears or fills them changes the
     * caller's lists.
     */
    private List<Bitmap> originList;
    private List<Bitmap> thumbList;
    private IAIResult result;
    /**
     * A frame number, compared with frameIndex entries, not a position in that list.
     */
    private int coverFrameNum;

    /**
     * Only reachable through Builder.build, which copies the builder's current values.
     */
    private TaskParam(final Builder builder) {
        filePath = builder.mFilePath;
        inputBitmap = builder.mInputBitmap;
        context = builder.mContext;
        aiProducerListener = builder.mAiProducerListener;
        selectedIndex = builder.mSelectedIndex;
        frameIndex = builder.mFrameIndex;
        originList = builder.mOriginList;
        thumbList = builder.mThumbList;
        result = builder.mResult;
        coverFrameNum = builder.mCoverFrameNum;
    }

    public String getFilePath() {
        return filePath;
    }

    public Bitmap getInputBitmap() {
        return inputBitmap;
    }

    public Context getContext() {
        return context;
    }

    public AiProducerListener getAiProducerListener() {
        return aiProducerListener;
    }

    public List<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public List<Integer> getFrameIndex() {
        return frameIndex;
    }

    public List<Bitmap> getOriginList() {
        return originList;
    }

    public List<Bitmap> getThumbList() {
        return thumbList;
    }

    public IAIResult getResult() {
        return result;
    }

    public int getCoverFrameNum() {
        return coverFrameNum;
    }

    /**
     * Each setter overwrites any earlier value and returns the same builder for chaining.
     */
    public static class Builder {
        private String mFilePath = null;
        private Bitmap mInputBitmap = null;
        private Context mContext = null;
        private AiProducerListener mAiProducerListener = null;
        private List<Integer> mSelectedIndex = null;
        private List<Integer> mFrameIndex = null;
        private List<Bitmap> mOriginList = null;
        private List<Bitmap> mThumbList = null;
        private IAIResult mResult = null;
        /**
         * 0 is used when no cover frame is given. DecodeSelectedImageTask treats it like any other
         * frame number.
         */
        private int mCoverFrameNum = 0;

        public Builder filePath(String filePath) {
            mFilePath = filePath;
            return this;
        }

        public Builder inputBitmap(Bitmap inputBitmap) {
            mInputBitmap = inputBitmap;
            return this;
        }

        public Builder context(Context context) {
            mContext = context;
            return this;
        }

        public Builder aiProducerListener(AiProducerListener listener) {
            mAiProducerListener = listener;
            return this;
        }

        public Builder selectedIndex(List<Integer> selectedIndex) {
            mSelectedIndex = selectedIndex;
            return this;
        }

        public Builder frameIndex(List<Integer> frameIndex) {
            mFrameIndex = frameIndex;
            return this;
        }

        public Builder originList(List<Bitmap> originList) {
            mOriginList = originList;
            return this;
        }

        public Builder thumbList(List<Bitmap> thumbList) {
            mThumbList = thumbList;
            return this;
        }

        public Builder result(IAIResult result) {
            mResult = result;
            return this;
        }

        public Builder coverFrameNum(int num) {
            mCoverFrameNum = num;
            return this;
        }

        /**
         * Can be called more than once, and params built this way share the same list objects.
         */
        public TaskParam build() {
            return new TaskParam(this);
        }
    }
}
