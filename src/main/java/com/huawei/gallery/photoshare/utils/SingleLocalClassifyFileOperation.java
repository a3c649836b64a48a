/*
 * Applies local classify-tag operations (create a tag, move to another tag, move out) to a single
 * media item. getSelectedPath wraps the current item's path, and setCurrentMediaItem swaps that
 * item between operations. Each operation runs the base setup and then its own do step, holding
 * this object's lock. Delete and move-out reports go to the handler as message 0.
 */
package com.huawei.gallery.photoshare.utils;

import android.os.Handler;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;

import java.util.ArrayList;

public class SingleLocalClassifyFileOperation extends BaseLocalClassifyFileOperation {

    private MediaItem mCurrentPhoto;

    public SingleLocalClassifyFileOperation(GalleryContext galleryContext, int abumId,
            Handler handler, MediaItem item) {
        super(galleryContext, abumId, handler);
        this.mCurrentPhoto = item;
    }

    @Override
    public ArrayList<Path> getSelectedPath() {
        // A new list is built on each call; it is empty when no item is set, so an operation then
        // has no paths to work on.
        ArrayList<Path> paths = new ArrayList<Path>();
        if (mCurrentPhoto != null) {
            paths.add(mCurrentPhoto.getPath());
        }
        return paths;
    }

    @Override
    public synchronized void createNewTag(String name) {
        // The base call runs before doCreateNewTag, and synchronized stops both steps from
        // interleaving with another operation on this object.
        super.createNewTag(name);
        doCreateNewTag();
    }

    @Override
    public synchronized void moveToOtherTag(String name) {
        super.moveToOtherTag(name);
        doMoveToOtherTag();
    }

    @Override
    public synchronized void moveOutFromClassify() {
        super.moveOutFromClassify();
        doMove();
    }

    @Override
    public void setCurrentMediaItem(MediaItem item) {
        mCurrentPhoto = item;
    }

    @Override
    protected void sendDeleteMessage(int arg1, int arg2) {
        // Delete and move-out reports both use message what 0, so a receiver can tell them apart
        // only by arg1 and arg2.
        mHandler.sendMessage(mHandler.obtainMessage(0,
                arg1, arg2));
    }

    @Override
    protected void sendMoveOutMessage(int arg1, int arg2) {
        mHandler.sendMessage(mHandler.obtainMessage(0,
                arg1, arg2));
    }
}
