/*
 * Shows an action image with the locked placeholder drawable, whose supported operations are the
 * parent's flags with bit 0x2000 also set.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.app.GalleryApp;
import com.fyusion.sdk.R;

public class UnlockImage extends ActionImage {

    public UnlockImage(Path path, GalleryApp application) {
        super(path, application, R.drawable.placeholder_locked);
    }
    
    @Override
    public long getSupportedOperations() {
        // adds the unlock operation flag
        return super.getSupportedOperations() | 0x2000L;
    }

}
