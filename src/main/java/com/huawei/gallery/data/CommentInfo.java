package com.huawei.gallery.data;

/**
 * A user's comment on a photo and the file it belongs to. A comment that the file's EXIF can
 * hold (a JPEG on this device) can be edited; others are only shown.
 */
public class CommentInfo {
    private static final int CONTENT_SIZE_LIMIT = 200;

    private String mContent;
    private String mFilePath;
    private boolean mIsSupportByExif;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    /**
     * The most characters a comment may have.
     */
    public int getContentSizeLimit() {
        return CONTENT_SIZE_LIMIT;
    }

    public boolean supportByExif() {
        return mIsSupportByExif;
    }

    void setSupportByExif(boolean isSupportByExif) {
        mIsSupportByExif = isSupportByExif;
    }

    @Override
    public String toString() {
        return "CommentInfo{length=" + (mContent == null ? 0 : mContent.length()) + ", exif=" + mIsSupportByExif + "}";
    }
}
