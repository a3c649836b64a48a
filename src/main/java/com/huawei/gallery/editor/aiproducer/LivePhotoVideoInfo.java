/*
 * Immutable description of a video embedded in a larger file: an open FileInputStream, the byte
 * offset where the video starts, its length in bytes, and a Context.
 * VideoDecodeUtils.videoFrameDecode hands the stream's descriptor with this offset and length to
 * MediaExtractor, so only that byte range is read, and passes the Context on to per-frame bitmap
 * conversion.
 */
package com.huawei.gallery.editor.aiproducer;

import android.content.Context;

import java.io.FileInputStream;

public class LivePhotoVideoInfo {
    private FileInputStream mInputStream;
    private long mOffset;
    private long mVideoLength;
    private Context mContext;

    private LivePhotoVideoInfo(Builder builder) {
        mInputStream = builder.mInputStream;
        mOffset = builder.mOffset;
        mVideoLength = builder.mVideoLength;
        mContext = builder.mContext;
    }

    public FileInputStream getInputStream() {
        return mInputStream;
    }

    public long getOffset() {
        return mOffset;
    }

    public long getVideoLength() {
        return mVideoLength;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Defaults are a null stream and context and a zero offset and length; build() checks none of
     * them, so a null stream fails only when the decoder calls getFD().
     */
    public static class Builder {
        private FileInputStream mInputStream = null;
        private long mOffset = 0L;
        private long mVideoLength = 0L;
        private Context mContext = null;

        public Builder inputStream(FileInputStream inputStream) {
            this.mInputStream = inputStream;
            return this;
        }

        public Builder offset(long offset) {
            this.mOffset = offset;
            return this;
        }

        public Builder videoLength(long videoLength) {
            this.mVideoLength = videoLength;
            return this;
        }

        public Builder context(Context context) {
            this.mContext = context;
            return this;
        }

        public LivePhotoVideoInfo build() {
            return new LivePhotoVideoInfo(this);
        }
    }
}
