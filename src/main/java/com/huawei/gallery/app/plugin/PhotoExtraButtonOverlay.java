/*
 * Declares a protected onDraw hook that receives resources and a canvas and draws nothing here.
 */
package com.huawei.gallery.app.plugin;

import android.content.res.Resources;
import android.graphics.Canvas;

public class PhotoExtraButtonOverlay {
    public PhotoExtraButtonOverlay() {
        super();
    }

    protected void onDraw(Resources resources, Canvas canvas) {

    }
}
