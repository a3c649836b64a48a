/*
 * Keeps two separate accumulated vertical scroll offsets, one for the album list and one for the
 * device list. setIsAlbumSet chooses which offset scrollYBy and getScrollY act on.
 */
package com.huawei.gallery.feature.distributeshare;

public final class ScrollHolder {
    private boolean mIsAlbum;

    private int mAlbumScrolled;

    private int mDeviceScrolled;

    /**
     * 设置记录是否是相册列表
     *
     * @param isAlbumSet true: 相册列表
     */
    public void setIsAlbumSet(boolean isAlbumSet) {
        mIsAlbum = isAlbumSet;
    }

    /**
     * scrollYBy
     *
     * @param by by
     */
    public void scrollYBy(int by) {
        // Example: in album mode, scrollYBy(30) then scrollYBy(-10) makes getScrollY return 20,
        // and the device offset is unchanged.
        if (mIsAlbum) {
            mAlbumScrolled += by;
        } else {
            mDeviceScrolled += by;
        }
    }

    /**
     * getScrollY
     *
     * @return {@link Integer}
     */
    public int getScrollY() {
        return mIsAlbum ? mAlbumScrolled : mDeviceScrolled;
    }

}
