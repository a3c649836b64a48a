/*
 * Base for layout specs set up per device class: subclasses must supply the common step, and may
 * override the default, Tahiti, lite phone, lite tablet and home vision hooks, which do nothing
 * here.
 */
package com.huawei.gallery.view.config;

import android.content.Context;
import android.content.res.Resources;

abstract class Configable {
    Configable() {    }

    abstract void configCommon(Context context, Resources resources);

    void configDefault(Context context, Resources res, boolean usePx) {
    }

    void configTahiti(Context context, Resources res) {
    }

    void configLitePhone(Context context, Resources res) {
    }
    void configLiteTablet(Context context, Resources res) {
    }
    void configHomeVision(Context context, Resources res) {
    }

    void onConfig(Context context) {
    }
}
