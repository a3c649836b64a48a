/*
 * Wraps a tile renderer that draws a large photo in decoded regions, and feeds it the image model,
 * the view's layout size, a rotation-aware position and the region-decoder callback. The
 * constructor picks the display-engine-aware renderer when the display engine is enabled. It also
 * turns off screen-nail drawing, so only tiles are drawn. Texture preparation, texture freeing and
 * model invalidation are passed straight through to the renderer.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.view.ui.SupportDisplayEngineTileImageRender;
import com.huawei.gallery.view.ui.TileImageRender;

import java.util.Optional;

public class PhotoBrowseRegionDecoderManager {
    private static final String TAG = PhotoBrowseRegionDecoderManager.class.getSimpleName();
    /**
     * Set by setForceLayout and consumed by the next onLayout, which then lays out even if the
     * bounds did not change.
     */
    private boolean mIsForceLayout = false;
    private TileImageRender mTileImageRender;
    private TileImageRender.Model mTileAdapter;

    PhotoBrowseRegionDecoderManager(AbstractGalleryActivity activity, TileImageRender.Model model) {
        this.mTileImageRender = DisplayEngine.isDisplayEngineEnable() ? new SupportDisplayEngineTileImageRender(
                activity) : new TileImageRender(activity);
        this.mTileImageRender.setDrawScreenNail(false);
        this.mTileAdapter = model;
        this.mTileImageRender.setModel(this.mTileAdapter);
    }

    public boolean isRenderTouching() {
        return this.mTileImageRender.isTouching();
    }

    /**
     * Returns the model's width as x and height as y, or empty when no model was given.
     */
    public Optional<Point> getImageLength() {
        if (this.mTileAdapter == null) {
            GalleryLog.debug(TAG, "mTileAdapter is null");
            return Optional.empty();
        }
        Point imageLength = new Point(this.mTileAdapter.getImageWidth(),
                this.mTileAdapter.getImageHeight());
        return Optional.of(imageLength);
    }

    /**
     * Maps the zoom point into the renderer's frame for the given rotation; for 90, 180 and 270,
     * offsets measured from the shift point replace one or both coordinates. Example: zoom (10,
     * 20) and shift (100, 200) give left 20 and top 90 at rotation 90, and left 90 and top 180 at
     * rotation 180.
     */
    public void setTileViewPosition(PointF zoomPoint, Point shiftPoint, int rotation, float scale) {
        float transLeft = zoomPoint.x;
        float transTop = zoomPoint.y;
        float tempY = shiftPoint.y - transTop;
        float tempX = shiftPoint.x - transLeft;
        switch (rotation) {
            case 0:
                break;
            case 90:
                transLeft = transTop;
                transTop = tempX;
                break;
            case 180:
                transTop = tempY;
                transLeft = tempX;
                break;
            case 270:
                // transLeft still holds the zoom x here, because it is only overwritten on the
                // next line.
                transTop = transLeft;
                transLeft = tempY;
                break;
            // Any other angle keeps the unrotated zoom point, but the raw rotation is still passed
            // to the renderer.
            default:
                GalleryLog.debug(TAG, " rotation is err:" + rotation);
                break;
        }
        this.mTileImageRender.setPosition(transLeft, transTop, scale, rotation);
    }

    /**
     * The renderer is laid out in view-local coordinates, with its origin at 0,0 and a size of
     * right-left by bottom-top.
     */
    public void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        if (this.mIsForceLayout) {
            GalleryLog.debug(TAG, "force layout once ");
            this.mTileImageRender.layout(true, 0, 0, right - left, bottom - top);
            this.mIsForceLayout = false;
        } else {
            this.mTileImageRender.layout(isChanged, 0, 0, right - left, bottom - top);
        }
    }

    public void setForceLayout(boolean forceLayout) {
        this.mIsForceLayout = forceLayout;
    }

    public void tileRenderDraw(Canvas canvas) {
        TraceControllerUtils.beginSection("PhotoBrowseView.callTileImageRender ");
        this.mTileImageRender.draw(canvas);
        TraceControllerUtils.endSection();
    }

    /**
     * The callback is set before invalidating, so the new callback is already in place when the
     * invalidation is handled.
     */
    public void updateRegionDecoder(TileImageRender.Callback callBack) {
        this.mTileImageRender.setCallback(callBack);
        this.mTileImageRender.notifyModelInvalidated();
    }

    void notifyModelInvalidated() {
        this.mTileImageRender.notifyModelInvalidated();
    }

    void freeTextures() {
        this.mTileImageRender.freeTextures();
    }

    void prepareTextures() {
        this.mTileImageRender.prepareTextures();
    }
}
