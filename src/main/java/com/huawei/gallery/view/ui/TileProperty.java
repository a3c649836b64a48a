/*
 * Carries a tile's level, x, y, tile size and border size in one reusable per-thread holder, so
 * callers get no new object per call.
 */
package com.huawei.gallery.view.ui;

public class TileProperty {
    private static final ThreadLocal<TileProperty> HOLDER = new ThreadLocal<TileProperty>() {
        @Override
        protected TileProperty initialValue() {
            return new TileProperty();
        }
    };
    private int mBorderSize;
    private int mLevel;
    private int mTileSize;
    private int mX;
    private int mY;

    TileProperty() {}

    /**
     * Each thread has one instance, so every wrap on that thread overwrites and returns the same
     * object; a result kept past the next wrap sees the new values.
     */
    static TileProperty wrap(int level, int x, int y, int tileSize, int borderSize) {
        TileProperty texture = HOLDER.get();
        texture.mLevel = level;
        texture.mX = x;
        texture.mY = y;
        texture.mTileSize = tileSize;
        texture.mBorderSize = borderSize;
        return texture;
    }

    public int getLevel() {
        return this.mLevel;
    }

    public int getX() {
        return this.mX;
    }

    public int getY() {
        return this.mY;
    }

    public int getTileSize() {
        return this.mTileSize;
    }

    public int getBorderSize() {
        return this.mBorderSize;
    }
}
