/*
 * Adapts a recycle-bin row to the IRecycle interface on top of GalleryVideo: both constructors
 * pass straight to the parent, the two recycle callbacks forward their Bundle to inherited
 * helpers, and the other overrides return fixed answers.
 */
package com.android.gallery3d.data.video;

import android.database.Cursor;
import android.os.Bundle;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.datainterface.IRecycle;

import java.util.ArrayList;

/**
 * A video of the recycle bin, under "/gallery/recycle/video/item/<row id>". It can be deleted for
 * good or put back; until then it offers only deletion.
 */
public class GalleryRecycleVideo extends GalleryVideo implements IRecycle {
    public static final Path VIDEO_PATH = Path.fromString("/gallery/recycle/video/item");

    public GalleryRecycleVideo(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    public GalleryRecycleVideo(Path path, GalleryApp application, String id) {
        super(path, application, id);
    }

    @Override
    public long getSupportedOperations() {
        // A single fixed flag replaces the parent's local or cloud sets, so the parent's DRM flag
        // is never added here.
        return 0x1L;
    }

    @Override
    public boolean isRecycleItem() {
        return true;
    }

    @Override
    public boolean isHwBurstCover() {
        return false;
    }

    @Override
    public ArrayList<Path> getBurstCoverPath() {
        // Not a burst, so a new one-element list holding only this item's path is built on each
        // call.
        ArrayList<Path> paths = new ArrayList<>();
        paths.add(mPath);
        return paths;
    }

    @Override
    public long getRecycleTime() {
        // mRecycleTime is inherited; this only exposes it through IRecycle.
        return mRecycleTime;
    }

    @Override
    public void onDeleteThrough(Bundle data) {
        // The Bundle is passed on unchanged; the inherited helper decides what it must hold.
        deleteThroughRecycled(data);
    }

    @Override
    public void onRecover(Bundle data) {
        recoverRecycled(data);
    }
}
