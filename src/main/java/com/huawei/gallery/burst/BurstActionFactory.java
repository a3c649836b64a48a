/*
 * Builds a new burst action for the given context from an Action value, and supports only
 * SAVE_BURST and TOGIF.
 */
package com.huawei.gallery.burst;

import com.android.gallery3d.app.GalleryContext;
import com.huawei.gallery.actionbar.Action;

class BurstActionFactory {
    private BurstActionFactory() {
    }

    public static BurstAction createAction(GalleryContext context, Action action) {
        switch (action) {
            case SAVE_BURST:
                return new BurstCopyAction(context);
            case TOGIF:
                return new BurstToGifAction(context);
            default:
                // Any other Action throws, so callers must pass one of the two handled values.
                throw new RuntimeException("This Action can not handle! " + action);
        }
    }

}
