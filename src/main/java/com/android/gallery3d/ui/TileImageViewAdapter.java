package com.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.android.gallery3d.data.BitmapPool;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.view.ui.ScreenNail;
import com.huawei.gallery.view.ui.TileProperty;

/**
 * The tiles of the picture on screen. A small copy (the screen nail) shows at once; where a region
 * decoder is set, each tile of each zoom level is decoded from the full picture. Level 0 is full
 * size; each level up halves it, up to the level at which the picture is as small as its screen
 * nail. A second decoder (a hardware one) may be set and is used first when the adapter was made to
 * prefer it.
 */
public class TileImageViewAdapter {
    private static final String TAG = LogTags.getAppTag("TileImageViewAdapter");

    private final boolean mIsPreferSecondDecoder;
    private ScreenNail mScreenNail;
    private BitmapRegionDecoder mRegionDecoder;
    private BitmapRegionDecoder mRegionDecoder2;
    private String mFilePath;
    private int mImageWidth;
    private int mImageHeight;
    private int mLevelCount;

    public TileImageViewAdapter(boolean isPreferSecondDecoder) {
        mIsPreferSecondDecoder = isPreferSecondDecoder;
    }

    /**
     * Shows just the screen nail, standing for a picture of the given size.
     */
    public synchronized void setScreenNail(ScreenNail screenNail, int width, int height) {
        mScreenNail = screenNail;
        mImageWidth = width;
        mImageHeight = height;
        mRegionDecoder = null;
        mRegionDecoder2 = null;
        mLevelCount = 0;
    }

    public synchronized void setRegionDecoder(BitmapRegionDecoder decoder, int width, int height) {
        mRegionDecoder = decoder;
        mImageWidth = width;
        mImageHeight = height;
        mLevelCount = calculateLevelCount();
    }

    public synchronized void setRegionDecoder2(BitmapRegionDecoder decoder, int width, int height) {
        mRegionDecoder2 = decoder;
        mImageWidth = width;
        mImageHeight = height;
        mLevelCount = calculateLevelCount();
    }

    public synchronized void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public synchronized void clear() {
        mScreenNail = null;
        mRegionDecoder = null;
        mRegionDecoder2 = null;
        mFilePath = null;
        mImageWidth = 0;
        mImageHeight = 0;
        mLevelCount = 0;
    }

    public synchronized int getImageWidth() {
        return mImageWidth;
    }

    public synchronized int getImageHeight() {
        return mImageHeight;
    }

    public synchronized int getLevelCount() {
        return mLevelCount;
    }

    /**
     * Decodes the tile at (x, y) of the full picture at the tile's level, with its border; the part
     * outside the picture stays clear. Null without a decoder or when decoding fails.
     */
    public Bitmap getTile(TileProperty tile, BitmapPool pool) {
        BitmapRegionDecoder decoder;
        int imageWidth;
        int imageHeight;
        String filePath;
        synchronized (this) {
            decoder = mIsPreferSecondDecoder && mRegionDecoder2 != null ? mRegionDecoder2 : mRegionDecoder;
            imageWidth = mImageWidth;
            imageHeight = mImageHeight;
            filePath = mFilePath;
        }
        if (decoder == null || tile == null) {
            return null;
        }
        int level = tile.getLevel();
        int tileSize = tile.getTileSize();
        int border = tile.getBorderSize();
        int size = tileSize + 2 * border;
        int regionSize = tileSize << level;
        int regionBorder = border << level;
        Rect wanted = new Rect(tile.getX() - regionBorder, tile.getY() - regionBorder,
                tile.getX() + regionSize + regionBorder, tile.getY() + regionSize + regionBorder);
        Rect overlap = new Rect(wanted);
        if (!overlap.intersect(0, 0, imageWidth, imageHeight)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1 << level;
        Bitmap part;
        try {
            synchronized (decoder) {
                part = decoder.decodeRegion(overlap, options);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            GalleryLog.warning(TAG, "fail to decode a tile of " + LogUtils.garbleFilePath(filePath));
            return null;
        }
        if (part == null || overlap.equals(wanted) && part.getWidth() == size && part.getHeight() == size) {
            return part;
        }
        Bitmap result = pool == null ? null : pool.getBitmap(size, size).orElse(null);
        if (result == null || result.getWidth() != size || result.getHeight() != size || !result.isMutable()) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        } else {
            result.eraseColor(0);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(part, (overlap.left - wanted.left) >> level, (overlap.top - wanted.top) >> level, null);
        part.recycle();
        return result;
    }

    /**
     * Tile levels down from full size until the picture is no larger than its screen nail, which
     * stands for the levels above. Without a screen nail, full size alone.
     */
    private int calculateLevelCount() {
        int nailSide = mScreenNail == null ? 0 : Math.max(mScreenNail.getWidth(), mScreenNail.getHeight());
        int imageSide = Math.max(mImageWidth, mImageHeight);
        if (nailSide <= 0) {
            return 1;
        }
        int levels = 0;
        while ((imageSide >> levels) > nailSide) {
            levels++;
        }
        return levels;
    }
}
