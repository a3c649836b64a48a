/*
 * Album entry for the device album grid that pairs the base entry with one thumbnail loader.
 * prepare must run before startLoad, because it creates the loader that startLoad and recycle use.
 * updateContent keeps a bitmap and marks the entry loaded only when the bitmap came from that
 * loader.
 */
package com.huawei.gallery.distributeshare.devicealbum;

import android.graphics.Bitmap;

import com.android.gallery3d.ui.BitmapLoader;
import com.huawei.gallery.app.CommonAlbumDataLoader;

public class DistributeShareAlbumEntry extends CommonAlbumDataLoader.AlbumEntry {
    private Bitmap content;
    private BitmapLoader contentLoader;

    @Override
    public void prepare() {
        contentLoader = new ThumbnailLoader(host, this, index, item);
    }

    @Override
    protected void startLoad() {
        super.startLoad();
        contentLoader.startLoad();
    }

    @Override
    protected void updateContent(BitmapLoader bitmapLoader, Bitmap bitmap) {
        super.updateContent(bitmapLoader, bitmap);
        if (bitmapLoader == contentLoader) {
            content = bitmap;
            isLoaded = true;
        }
    }

    @Override
    protected void recycle() {
        // The null check covers recycle being called before prepare has created the loader.
        if (contentLoader != null) {
            contentLoader.recycle();
        }
        content = null;
        isLoaded = false;
        super.recycle();
    }

    public Bitmap getContent() {return content;}
}
