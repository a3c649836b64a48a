/*
 * Action context for saving a video or GIF: it adds a data controller and a GIF flag, both read
 * from the builder at construction and written back by copy. The context only carries the
 * controller; the nested interface declares the two callbacks that whoever acts on this context
 * can call.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext;

import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;

import java.util.Optional;

public class SaveVideoOrGifActionContext extends ActionContext {

    private DataController mDataController;

    /**
     * False unless the builder had setIsGif(true).
     */
    private boolean      mIsGif;

    public SaveVideoOrGifActionContext(ActionContextBuilder builder) {
        super(builder);
        mDataController = builder.getDataController();
        mIsGif = builder.isGif();
    }

    @Override
    public void checkArguments() {
        super.checkArguments();
    }

    /**
     * The data controller and GIF flag are set from the fields directly, after the base values.
     */
    @Override
    public void copy(ActionContextBuilder actionContextbuilder) {
        if (actionContextbuilder == null) {
            GalleryLog.error("SaveVideoOrGifActionContext", "actionContextBuilder is null");
            return;
        }
        super.copy(actionContextbuilder);
        actionContextbuilder.setDataController(mDataController);
        actionContextbuilder.setIsGif(mIsGif);
    }

    public DataController getDataController() {
        return mDataController;
    }

    public boolean isGif() {
        return mIsGif;
    }

    /**
     * Implemented outside this file; waitForDataLoad takes the origin URI, an Optional second URI
     * that may be empty, and a flag for whether the URI is the source.
     */
    public interface DataController {
        void freezeDataLoader();

        void waitForDataLoad(Uri originUri, Optional<Uri> otherUri, boolean isSourceUri);
    }
}
