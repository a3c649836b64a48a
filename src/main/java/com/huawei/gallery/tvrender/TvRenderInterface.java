/*
 * Declares the render operations the manager drives and the two callbacks through which
 * asynchronous view and destroy results come back.
 */
package com.huawei.gallery.tvrender;

abstract class TvRenderInterface {

    interface OnViewCompletedInterface {
        void onInnerViewCompleted(boolean success, String path, int rotation);
    }

    interface OnDestroyCompletedInterface {
        void onInnerDestroyCompleted();
    }

    abstract void viewImage(int graphicLayerWidth, int graphicLayerHeight, String path,
            int rotateDegree, OnViewCompletedInterface listener);

    abstract boolean destroy(OnDestroyCompletedInterface odci);

}
