package com.huawei.gallery.photomore.livephoto.model.bean;

import android.graphics.Bitmap;

/**
 * One card of the live photo options: its title, the picture and the blurred picture shown while
 * the card's video is being made.
 */
public class LivePhotoBean {
    private String mTitle;
    private Bitmap mThumbnail;
    private Bitmap mBlurThumb;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        mThumbnail = thumbnail;
    }

    public Bitmap getBlurThumb() {
        return mBlurThumb;
    }

    public void setBlurThumb(Bitmap blurThumb) {
        mBlurThumb = blurThumb;
    }
}
