package com.huawei.gallery.contracts;

import android.app.Activity;

import com.huawei.gallery.presenter.SlideshowPresenter;

/**
 * The slideshow: the presenter picks and decodes the slides, the view shows them.
 */
public final class SlideshowContract {
    private SlideshowContract() {
    }

    /**
     * What shows the slides: the full-screen slideshow or an album page's header.
     */
    public interface View {
        /**
         * The activity the slideshow runs in.
         */
        Activity getActivity();

        /**
         * Shows the slide for the given time in milliseconds; false when it could not be shown.
         */
        boolean next(SlideshowPresenter.Slide slide, int duration);

        /**
         * The slideshow ended: the view lets go of its slides.
         */
        void release();
    }
}
