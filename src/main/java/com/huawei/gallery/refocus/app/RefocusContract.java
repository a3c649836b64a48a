/*
 * Declares the shared types of the refocus screen. Model joins the photo browser model and the
 * tile render model, adding image rotation, a loading state, the current MediaItem and three ways
 * to replace the shown image: from a Bitmap, a BitmapScreenNail or a byte array with its width and
 * height. ActionInfo carries a title, a left and a right Action and a flag for hiding the action
 * bar.
 */
package com.huawei.gallery.refocus.app;

import android.graphics.Bitmap;

import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.contracts.PhotoBrowserContract;
import com.huawei.gallery.view.ui.BitmapScreenNail;
import com.huawei.gallery.view.ui.TileImageRender;

public final class RefocusContract {
    public static final String KEY_VISUAL_EFFECTS_MODE = "Visual-Effects-Mode";

    /**
     * The private constructor stops instantiation; the class only holds constants and nested
     * types.
     */
    private RefocusContract() {
    }

    public static interface Model extends PhotoBrowserContract.Model, TileImageRender.Model {
        public static final int FOCUS_HINT_NEXT = 0;
        public static final int FOCUS_HINT_PREVIOUS = 1;
        /**
         * The loading states run 0 init, 1 complete, 2 fail, and share numbers with the focus
         * hints, so a value means something only within its own group.
         */
        public static final int LOADING_COMPLETE = 1;
        public static final int LOADING_FAIL = 2;
        public static final int LOADING_INIT = 0;

        int getImageRotation();

        int getLoadingState();

        MediaItem getMediaItem();

        void invalidateData(Bitmap bitmap);

        void invalidateData(BitmapScreenNail bitmapScreenNail);

        void invalidateData(byte[] bytes, int width, int height);
    }

    public static class ActionInfo {
        private boolean mIsNeedHideActionBar;
        private Action mLeftAction;
        private Action mRightAction;
        private String mTitle;

        /**
         * All four values are fixed here; only the title can be changed afterwards, through
         * setTitle.
         */
        public ActionInfo(String title, Action leftAction, Action rightAction, boolean isNeedHideActionBar) {
            this.mTitle = title;
            this.mLeftAction = leftAction;
            this.mRightAction = rightAction;
            this.mIsNeedHideActionBar = isNeedHideActionBar;
        }

        public String getTitle() {
            return this.mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public Action getLeftAction() {
            return this.mLeftAction;
        }

        public Action getRightAction() {
            return this.mRightAction;
        }

        public boolean needHideActionBar() {
            return this.mIsNeedHideActionBar;
        }
    }
}
