/*
 * Base for view specs, with one no-op hook for each device kind or layout mode plus common and
 * general hooks. Subclasses override only the hooks they need, and the base itself changes no
 * state.
 */
package com.huawei.gallery.view.config;

import android.content.Context;
import android.content.res.Resources;

abstract class Configurable {
    Configurable() {
    }

    void configDefault(Context context, Resources resources, boolean isRestore) {
    }

    void configHomeVision(Context context, Resources resources) {
    }

    void configTahiti(Context context, Resources resources) {
    }

    void configLiteTablet(Context context, Resources resources) {
    }

    void configLitePhone(Context context, Resources resources) {
    }

    void configMultiRowConfig(Context context, Resources resources) {
    }

    void configCommon(Context context) {
    }

    void onConfig(Context context) {
    }
}
