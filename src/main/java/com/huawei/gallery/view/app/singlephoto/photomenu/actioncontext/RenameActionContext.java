/*
 * Action context for renaming: it adds to the base values a flag for whether the item is shown
 * from the secure album, read from the builder and written back by copy.
 */
package com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext;

import com.android.gallery3d.util.GalleryLog;

public class RenameActionContext extends ActionContext {

    private boolean mIsInSecureAlbum;

    public RenameActionContext(ActionContextBuilder builder) {
        super(builder);
        mIsInSecureAlbum = builder.isInSecureAlbum();
    }

    /**
     * A null builder is logged and skipped; otherwise the base values are copied and then the
     * flag, which is false if it was never set on the source builder.
     */
    @Override
    public void copy(ActionContextBuilder actionContextbuilder) {
        if (actionContextbuilder == null) {
            GalleryLog.error("RenameActionContext", "actionContextBuilder is null.");
            return;
        }
        super.copy(actionContextbuilder);
        actionContextbuilder.setInSecureAlbum(isInSecureAlbum());
    }

    public boolean isInSecureAlbum() {
        return mIsInSecureAlbum;
    }
}
